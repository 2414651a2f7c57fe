#!/usr/bin/env bash
# Stops the server stand-in that start.sh started (the prosody of its pidfile).
dir=${IXRILOR_SERVER_DIR:-/tmp/ixrilor-server}
pid=$(cat "$dir/prosody.pid" 2>/dev/null) || exit 0
kill "$pid" 2>/dev/null || exit 0
for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || exit 0; sleep 0.1; done
kill -9 "$pid" 2>/dev/null; rm -f "$dir/prosody.pid"
