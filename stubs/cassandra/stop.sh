#!/usr/bin/env bash
# Stand-in helper: stops the real Cassandra server started by start.sh for this project's runs and tests.
PIDFILE="$(dirname "$0")/data/pid"
[ -f "$PIDFILE" ] || { echo "Cassandra not running"; exit 0; }
PID="$(cat "$PIDFILE")"
if kill "$PID" 2>/dev/null; then
    for _ in $(seq 1 60); do kill -0 "$PID" 2>/dev/null || break; sleep 1; done
    kill -0 "$PID" 2>/dev/null && kill -9 "$PID" 2>/dev/null
fi
rm -f "$PIDFILE"
echo "Cassandra stopped"
