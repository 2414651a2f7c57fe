-- Stand-in for the server plug-in that answers the app's group-list IQ
-- (<gruops xmlns='com:im:group'>, sent by group.RedfireExtension): it lists the rooms that exist on
-- the MUC component as <gruops><muc><room account='name'>room@conference.ixrilor</room>...</muc></gruops>,
-- the form group.MUCPacketExtensionProvider reads (it stops at </muc>).
local st = require "util.stanza";
local jid_node = require "util.jid".node;

local muc_host = module:get_option_string("ixrilor_muc_host");

local function list_rooms(event)
	local reply = st.reply(event.stanza):tag("gruops", { xmlns = "com:im:group" }):tag("muc");
	local muc = prosody.hosts[muc_host] and prosody.hosts[muc_host].modules.muc;
	for room in muc and muc.all_rooms() or function () end do
		reply:tag("room", { account = room:get_name() or jid_node(room.jid) }):text(room.jid):up();
	end
	event.origin.send(reply);
	return true;
end

for _, to in ipairs{ "host", "bare", "self" } do
	module:hook("iq-get/"..to.."/com:im:group:gruops", list_rooms);
end
