-- Stand-in for the app's web backend, served on prosody's HTTP port for whatever host a request
-- names (the app reaches it through the http.proxyHost/http.proxyPort setting): the server's
-- userService plug-in (/plugins/userService/userservice), the company services usermem.ashx,
-- fileupload.ashx (+ /images/uploadsdlzz/), smssend.ashx, the update check's version.xml and apk,
-- and a plain page for every other link. Files live in the data folder (option ixrilor_files).
local server = require "net.http.server";
local http = require "util.http";
local st = require "util.stanza";
local usermanager = require "core.usermanager";
local base64 = require "util.encodings".base64;

module:depends("http");
local host = module.host;
local dir = module:get_option_string("ixrilor_files");
local vcards = module:open_store("vcard");

local function read(name)
	local f = io.open(dir.."/"..name, "rb");
	if not f then return nil; end
	local s = f:read("a"); f:close();
	return s;
end

local function write(name, data, mode)
	local f = assert(io.open(dir.."/"..name, mode or "wb"));
	f:write(data); f:close();
end

-- EncryptionHttp.encryption: URL-safe Base64 without padding of the UTF-8 bytes
local function decrypt(s)
	if not s or s == "" then return nil; end
	s = s:gsub("%-", "+"):gsub("_", "/");
	return base64.decode(s..("="):rep((4 - #s % 4) % 4));
end

-- a password change leaves the user's XMPP sessions open (the app stays logged in after it)
local function set_password(user, pwd)
	return prosody.hosts[host].users.set_password(user, pwd);
end

local function password_ok(user, enc)
	local pwd = decrypt(enc);
	return pwd and usermanager.user_exists(user, host) and usermanager.test_password(user, host, pwd);
end

-- Profile fields live in the user's vCard, where XXService.BasicInfo() reads them
local function child(el, name)
	for _, tag in ipairs(el.tags) do if tag.name == name then return tag; end end
end

local function vcard(user)
	return st.deserialize(vcards:get(user)) or st.stanza("vCard", { xmlns = "vcard-temp" });
end

local function phone_of(user)
	local tel = child(vcard(user), "TEL");
	local number = tel and child(tel, "NUMBER");
	return number and number:get_text();
end

local function set_profile(user, p)
	local vc = vcard(user);
	vc:maptags(function (tag)
		if tag.name ~= "FN" and tag.name ~= "NICKNAME" and tag.name ~= "EMAIL" and tag.name ~= "TEL" then return tag; end
	end);
	vc:text_tag("FN", p.name or ""):text_tag("NICKNAME", p.nicename or "")
		:tag("EMAIL"):tag("HOME"):up():tag("INTERNET"):up():text_tag("USERID", p.email or ""):up()
		:tag("TEL"):tag("HOME"):up():tag("VOICE"):up():text_tag("NUMBER", p.phone or ""):up();
	return vcards:set(user, st.preserialize(vc));
end

-- Member cards: cards.txt lines "number|password|kind|valid until|real name|id number";
-- an empty password means the card of the account with that number (its XMPP password).
local function load_cards()
	local cards = {};
	for line in (read("cards.txt") or ""):gmatch("[^\n]+") do
		local c = { line:match("^([^#|]*)|([^|]*)|([^|]*)|([^|]*)|([^|]*)|([^|]*)$") };
		if c[1] then cards[#cards + 1] = c; cards[c[1]] = c; end
	end
	return cards;
end

local function save_cards(cards)
	local lines = { "# number|password|kind|valid until|real name|id number" };
	for _, c in ipairs(cards) do lines[#lines + 1] = table.concat(c, "|"); end
	write("cards.txt", table.concat(lines, "\n").."\n");
end

local function new_card(cards, user)
	local c = { user, "", "tiyanka", os.date("%Y-%m-%d", os.time() + 365 * 86400), "", "" };
	cards[#cards + 1] = c; cards[user] = c;
	save_cards(cards);
	return c;
end

local function card_for(no, enc)
	local cards = load_cards();
	local c = cards[no];
	if c and c[2] ~= "" then
		if c[2] == decrypt(enc) or c[2] == enc then return c, cards; end
	elseif password_ok(no, enc) then
		return c or new_card(cards, no), cards;
	end
end

local function userservice(p)
	local t, user = p.type, p.username or "";
	if t == "add" then
		-- -100: registration paused while the data folder holds a file "maintenance";
		-- -1: no account number left in the range numbers.txt gives ("first-last", default 10001-99999)
		if read("maintenance") then return "<result>-100</result>"; end
		local first, final = (read("numbers.txt") or "10001-99999"):match("(%d+)%s*%-%s*(%d+)");
		local pwd, last, same_phone = decrypt(p.password), tonumber(first) - 1, 0;
		if not pwd or pwd == "" then return "<result>-2</result>"; end
		for u in usermanager.users(host) do
			if tonumber(u) and tonumber(u) > last then last = tonumber(u); end
			if p.phone and p.phone ~= "" and phone_of(u) == p.phone then same_phone = same_phone + 1; end
		end
		if same_phone >= 2 then return "<result>-101</result>"; end
		if last >= tonumber(final) then return "<result>-1</result>"; end
		user = tostring(last + 1);
		if not usermanager.create_user(user, pwd, host) then return "<result>-2</result>"; end
		set_profile(user, p);
		new_card(load_cards(), user);
		return "<result>"..user.."</result>";
	elseif t == "update" then
		if not (password_ok(user, p.oldpassword) and decrypt(p.password)) then return "-1"; end
		return set_password(user, decrypt(p.password)) and "0" or "-1";
	elseif t == "updateall" then
		if not password_ok(user, p.password) then return "-1"; end
		return set_profile(user, p) and "0" or "-1";
	elseif t == "getcheckcode" or t == "refindpassword" then
		if not (usermanager.user_exists(user, host) and p.phone and phone_of(user) == p.phone) then return "-1043"; end
		if t == "getcheckcode" then return "<result>"..math.random(100000, 999999).."</result>"; end
		local pwd = tostring(math.random(100000, 999999));
		set_password(user, pwd);
		write("sms.txt", p.phone.."\t千渠通找回密码\t您的新密码为"..pwd.."\n", "ab");
		return "0";
	end
	return "-1";
end

local function usermem(p)
	if p.op ~= "loginmdata" and p.op ~= "editidcard" then return nil; end -- op=login: the web page
	local c, cards = card_for(p.userno or "", p.pwd);
	if p.op == "loginmdata" then
		if not c then return "-1"; end
		local s = c[3].."|"..c[4];
		if c[5] ~= "" then s = s.."|"..c[5].."|"..c[6]:sub(11); end
		return s;
	elseif p.op == "editidcard" then
		if not c or c[6] ~= "" or not p.realname or not p.idcard then return "-1"; end
		c[5], c[6] = p.realname, p.idcard;
		save_cards(cards);
		return "0";
	end
end

-- The upload: a multipart/form-data POST (fields qtno, pwd, t, op/opa in the query or the form,
-- the picture in the part with a filename) or the picture as the whole body.
local function multipart(body, ctype, p)
	local b = ctype and ctype:match("boundary=\"?([^\";]+)");
	if not b then
		if #body > 0 then p.file = body; end
		return;
	end
	local sep, pos = "--"..b, 1;
	while true do
		local _, e = body:find(sep, pos, true);
		local nxt = e and body:find("\r\n"..sep, e + 1, true);
		if not nxt then break; end
		local head, data = body:sub(e + 3, nxt - 1):match("^(.-)\r\n\r\n(.*)$");
		if head and head:match("filename=") then p.file = data;
		elseif head then p[head:match('name="([^"]*)"') or ""] = data; end
		pos = nxt + 2;
	end
end

local function fileupload(p)
	local user, t = p.qtno or "", p.t or "";
	if not (user:match("^%w+$") and t:match("^%w+$") and password_ok(user, p.pwd)) then return "-1"; end
	local name = user.."_"..t..".png";
	if (p.opa or p.op) == "getimg" then return read("uploads/"..name) and name or "-1"; end
	if read("uploads/"..name..".reviewed") then return "-2"; end
	if not p.file then return "-1"; end
	write("uploads/"..name, p.file);
	return "0";
end

local function handle(event)
	local req, res = event.request, event.response;
	local path, p = req.path:lower(), {};
	local form = req.url and req.url.query and http.formdecode(req.url.query);
	for k, v in pairs(type(form) == "table" and form or {}) do
		if type(k) == "string" then p[k] = v; end
	end
	if req.method == "POST" and req.body then multipart(req.body, req.headers.content_type, p); end
	local name, body = path:match("[^/]*$"), nil;
	res.headers.content_type = "text/plain; charset=utf-8";
	if path == "/plugins/userservice/userservice" then body = userservice(p);
	elseif name == "usermem.ashx" then body = usermem(p);
	elseif name == "fileupload.ashx" then body = fileupload(p);
	elseif name == "smssend.ashx" then
		write("sms.txt", (p.mobiles or "").."\t"..(p.title or "").."\t"..(p.content or "").."\n", "ab");
		body = "0";
	elseif name == "version.xml" then
		res.headers.content_type = "text/xml; charset=utf-8";
		return "<update><version>"..((read("version.txt") or ""):match("%d+") or "100")
			.."</version><name>ixrilor</name><url>http://pay.service.example/ixrilor.apk</url></update>";
	elseif name == "ixrilor.apk" then
		res.headers.content_type = "application/vnd.android.package-archive";
		return "placeholder apk of the server stand-in";
	elseif path:match("^/images/uploadsdlzz/[%w_]+%.png$") then
		res.headers.content_type = "image/png";
		return read("uploads/"..name) or 404;
	end
	if body then return body; end
	res.headers.content_type = "text/html; charset=utf-8";
	local title = req.path:gsub("&", "&amp;"):gsub("<", "&lt;");
	return "<html><head><meta charset=\"utf-8\"><title>"..title.."</title></head><body><h1>"..title.."</h1></body></html>";
end

for _, method in ipairs{ "GET", "POST" } do
	module:hook_object_event(server, method.." /*", handle);
end

-- A link with no path ("GET http://host HTTP/1.1" through the proxy) is taken as the host's "/";
-- prosody's request parser refuses an absolute URL without one.
local onincoming = server.listener.onincoming;
function server.listener.onincoming(conn, data)
	return onincoming(conn, (data:gsub("^(%u+ %a+://[^/%s]+) ", "%1/ ")));
end
