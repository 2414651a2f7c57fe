-- Stand-in for the server's user search service at search.ixrilor (jabber:iq:search with a data
-- form, as addFriendActivity uses it): the form has the fields "search" and "Username" (boolean);
-- the result has the column "Username" with the account whose name equals the search text.
local st = require "util.stanza";
local dataforms = require "util.dataforms";
local usermanager = require "core.usermanager";

local domain = module.host:gsub("^search%.", "");
local form = dataforms.new {
	title = "User search";
	{ name = "FORM_TYPE", type = "hidden", value = "jabber:iq:search" };
	{ name = "search", type = "text-single", label = "Search" };
	{ name = "Username", type = "boolean", label = "Username", value = true };
};

module:hook("iq-get/host/jabber:iq:search:query", function (event)
	event.origin.send(st.reply(event.stanza):tag("query", { xmlns = "jabber:iq:search" })
		:text_tag("instructions", "Find a user by account"):add_child(form:form()));
	return true;
end);

module:hook("iq-set/host/jabber:iq:search:query", function (event)
	local x = event.stanza.tags[1]:get_child("x", "jabber:x:data");
	local data = x and form:data(x) or {};
	local reply = st.reply(event.stanza):tag("query", { xmlns = "jabber:iq:search" })
		:tag("x", { xmlns = "jabber:x:data", type = "result" })
		:tag("reported"):tag("field", { var = "Username", label = "Username", type = "text-single" }):up():up();
	local q = data.search and data.search:match("^%s*(.-)%s*$");
	if data.Username and q and q ~= "" and usermanager.user_exists(q, domain) then
		reply:tag("item"):tag("field", { var = "Username" }):text_tag("value", q):up():up();
	end
	event.origin.send(reply);
	return true;
end);
