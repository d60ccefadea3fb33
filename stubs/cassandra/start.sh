#!/usr/bin/env bash
# Stand-in helper: starts the real Cassandra server (single local node, 127.0.0.1:9042) for this
# project's runs and tests, and waits until a login as cassandra/cassandra works.
set -euo pipefail
cd "$(dirname "$0")"
HERE="$PWD"; DATA="$HERE/data"
[ -s target/classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="$(cat target/classpath.txt)"
probe() { java -cp "$CP" Probe.java >/dev/null 2>&1; }

if probe; then echo "Cassandra already up"; exit 0; fi
mkdir -p "$DATA"
if [ -f "$DATA/pid" ] && kill -0 "$(cat "$DATA/pid")" 2>/dev/null; then
    echo "Cassandra process $(cat "$DATA/pid") exists, waiting for it"
else
    OPENS="java.base/java.lang java.base/java.lang.module java.base/java.lang.reflect java.base/java.io java.base/java.math
      java.base/java.net java.base/java.nio java.base/java.util java.base/java.util.concurrent java.base/java.util.concurrent.atomic
      java.base/jdk.internal.loader java.base/jdk.internal.math java.base/jdk.internal.module java.base/jdk.internal.ref
      java.base/jdk.internal.reflect java.base/jdk.internal.util.jar java.base/sun.nio.ch jdk.management/com.sun.management.internal"
    EXPORTS="java.base/jdk.internal.misc java.base/jdk.internal.ref java.base/sun.nio.ch java.management.rmi/com.sun.jmx.remote.internal.rmi
      java.rmi/sun.rmi.registry java.rmi/sun.rmi.server java.sql/java.sql"
    FLAGS=()
    for m in $OPENS; do FLAGS+=(--add-opens "$m=ALL-UNNAMED"); done
    for m in $EXPORTS; do FLAGS+=(--add-exports "$m=ALL-UNNAMED"); done
    nohup java -Xms1G -Xmx1G "${FLAGS[@]}" -Djdk.attach.allowAttachSelf=true \
        -Dcassandra-foreground=yes -Dcassandra.config="file://$HERE/cassandra.yaml" \
        -Dcassandra.storagedir="$DATA" -Dcassandra.jmx.local.port=7199 -Dcassandra.superuser_setup_delay_ms=0 \
        -cp "$CP" org.apache.cassandra.service.CassandraDaemon >"$DATA/cassandra.log" 2>&1 </dev/null &
    echo $! >"$DATA/pid"
fi

for _ in $(seq 1 90); do
    if probe; then echo "Cassandra up (pid $(cat "$DATA/pid"))"; exit 0; fi
    kill -0 "$(cat "$DATA/pid")" 2>/dev/null || break
    sleep 2
done
echo "Cassandra did not come up; end of $DATA/cassandra.log:" >&2
tail -n 40 "$DATA/cassandra.log" >&2
exit 1
