-- The local XMPP server for runs and tests: plain SASL on 127.0.0.1, no TLS, data in
-- $PROSODY_DATA, a MUC service and the gateway stand-in's component.
local data = os.getenv("PROSODY_DATA") or "/tmp/prosody-data"
run_as_root = true
daemonize = false
pidfile = data .. "/prosody.pid"
data_path = data
certificates = data
log = { info = data .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("PROSODY_PORT") or "5222") }
component_ports = { tonumber(os.getenv("PROSODY_COMPONENT_PORT") or "5347") }
component_interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "posix" }
modules_disabled = { "tls", "s2s" }
VirtualHost "localhost"
Component "conference.localhost" "muc"
    muc_room_locking = false
Component "gw.localhost"
    component_secret = "secret"
