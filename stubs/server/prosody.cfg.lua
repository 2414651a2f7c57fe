-- Stand-in for the app's XMPP server (domain "ixrilor", rooms at conference.ixrilor, user search at
-- search.ixrilor) and its web services: Debian's prosody with this config and the mod_ixrilor_*
-- modules beside it. Local ports only, plain login without TLS, data under a temporary folder.
-- start.sh sets IXRILOR_SERVER_SRC (this folder) and IXRILOR_SERVER_DIR (the data folder).
local dir = ENV_IXRILOR_SERVER_DIR or "/tmp/ixrilor-server"

run_as_root = true
plugin_paths = { ENV_IXRILOR_SERVER_SRC or "." }
data_path = dir.."/data"
pidfile = dir.."/prosody.pid"
log = { info = dir.."/prosody.log" }
certificates = dir.."/data"
ixrilor_files = dir
ixrilor_muc_host = "conference.ixrilor"

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
http_ports = { 15280 }
http_interfaces = { "127.0.0.1" }
https_ports = {}
modules_disabled = { "s2s" }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
c2s_stanza_size_limit = 4*1024*1024

modules_enabled = { "roster", "saslauth", "disco", "register", "vcard", "ping" }

VirtualHost "ixrilor"
	modules_enabled = { "ixrilor_http", "ixrilor_groups" }

Component "conference.ixrilor" "muc"
	restrict_room_creation = false
	muc_room_default_public = true
	modules_enabled = { "ixrilor_groups" }

Component "search.ixrilor" "ixrilor_search"
