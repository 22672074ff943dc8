#!/bin/bash
# Stand-in setup for the app's openfire server: runs Debian's prosody on 127.0.0.1:15222 (domain 127.0.0.1,
# STARTTLS required, PLAIN, in-band registration) with the dispatch account dispatchdesk.
# Usage: prosody.sh start|stop [DIR]   (DIR: default target/prosody; prints the JVM trust store, password changeit)
set -e
D=$(realpath -m "${2:-$(dirname "$0")/../../target/prosody}")
C=$D/prosody.cfg.lua
running() { [ -f "$D/prosody.bgpid" ] && kill -0 "$(cat "$D/prosody.bgpid")" 2>/dev/null; }
case "$1" in
start)
	if running; then echo "$D/trust.p12"; exit 0; fi
	command -v prosody >/dev/null || { apt-get update -qq && apt-get install -y -qq --no-install-recommends prosody lua-unbound; } >&2
	if (echo >/dev/tcp/127.0.0.1/15222) 2>/dev/null; then echo "port 15222 is taken" >&2; exit 1; fi
	mkdir -p "$D/certs" "$D/data"
	[ -f "$D/certs/xmpp.crt" ] || openssl req -new -x509 -days 3650 -nodes -newkey rsa:2048 -subj /CN=127.0.0.1 \
		-keyout "$D/certs/xmpp.key" -out "$D/certs/xmpp.crt" 2>/dev/null
	[ -f "$D/trust.p12" ] || keytool -importcert -noprompt -alias xmpp -file "$D/certs/xmpp.crt" -keystore "$D/trust.p12" \
		-storetype PKCS12 -storepass changeit >/dev/null 2>&1
	cat > "$C" <<EOF
pidfile = "$D/prosody.pid"; data_path = "$D/data"
log = { { levels = { min = "info" }, to = "file", filename = "$D/prosody.log" } }
interfaces = { "127.0.0.1" }; c2s_ports = { 15222 }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "posix"; "register" }
modules_disabled = { "s2s"; "offline" }
c2s_require_encryption = true; authentication = "internal_plain"; allow_registration = true
VirtualHost "127.0.0.1"
	ssl = { certificate = "$D/certs/xmpp.crt"; key = "$D/certs/xmpp.key"; }
EOF
	chown -R prosody:prosody "$D"; chmod 640 "$D/certs/xmpp.key"
	ls "$D"/data/*/accounts/dispatchdesk.dat >/dev/null 2>&1 ||
		prosodyctl --config "$C" register dispatchdesk 127.0.0.1 "${DISPATCH_XMPP_PASSWORD:-dispatch1}"
	setpriv --reuid=prosody --regid=prosody --init-groups prosody --config "$C" -F >"$D/out" 2>&1 &
	echo $! > "$D/prosody.bgpid"
	for i in $(seq 100); do
		(echo >/dev/tcp/127.0.0.1/15222) 2>/dev/null && { echo "$D/trust.p12"; exit 0; }
		running || break; sleep 0.1
	done
	cat "$D/out" >&2; echo "prosody did not start" >&2; exit 1;;
stop)
	running || exit 0
	P=$(cat "$D/prosody.bgpid"); kill -TERM "$P"
	for i in $(seq 50); do kill -0 "$P" 2>/dev/null || break; sleep 0.1; done
	rm -f "$D/prosody.bgpid";;
*) echo "usage: $0 start|stop [DIR]" >&2; exit 2;;
esac
