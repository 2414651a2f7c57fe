#!/usr/bin/env bash
# Starts the server stand-in (Debian's prosody with this folder's config and modules: XMPP on
# 127.0.0.1:15222, HTTP on 127.0.0.1:15280), data in $IXRILOR_SERVER_DIR (/tmp/ixrilor-server).
# Does nothing when it already runs.
set -e
src=$(cd "$(dirname "$0")" && pwd)
export IXRILOR_SERVER_SRC=$src IXRILOR_SERVER_DIR=${IXRILOR_SERVER_DIR:-/tmp/ixrilor-server}
dir=$IXRILOR_SERVER_DIR
up() { (exec 3<>/dev/tcp/127.0.0.1/15222 && exec 4<>/dev/tcp/127.0.0.1/15280) 2>/dev/null; }
mkdir -p "$dir/data" "$dir/uploads"
exec 9>"$dir/start.lock"; flock 9
up && exit 0
[ -f "$dir/cards.txt" ] || cp "$src/cards.txt" "$dir/cards.txt"
setsid prosody -F --config "$src/prosody.cfg.lua" >>"$dir/console.log" 2>&1 </dev/null 9>&- &
for i in $(seq 100); do up && exit 0; sleep 0.1; done
echo "server stand-in did not start, see $dir/prosody.log and $dir/console.log" >&2
exit 1
