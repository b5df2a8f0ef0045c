-- Local XMPP server for DorviLix: loopback only, plain c2s with PLAIN auth, no s2s.
-- The data folder and the ports come from the environment (see server/start).
local data = ENV_PROSODY_DATA or "/tmp/dorvilix-prosody"

run_as_root = true
data_path = data
pidfile = data .. "/prosody.pid"
log = { info = data .. "/prosody.log" }
certificates = data

interfaces = { "127.0.0.1" }
c2s_ports = { ENV_XMPP_PORT or "5222" }
proxy65_interfaces = { "127.0.0.1" }
proxy65_ports = { ENV_PROXY65_PORT or "7777" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

modules_enabled = { "roster", "saslauth", "disco", "private", "vcard", "version", "register", "ping", "offline" }
modules_disabled = { "s2s", "tls" }

-- the quote feed stand-in creates its nodes, which pubsub leaves to admins
admins = { "feed@localhost" }

VirtualHost "localhost"

Component "conference.localhost" "muc"
	-- a room that a join creates is open at once
	muc_room_locking = false
Component "pubsub.localhost" "pubsub"
Component "proxy65.localhost" "proxy65"
