#!/usr/bin/env bash
# Starts the client against the IM-server stand-in: builds when a source is newer than the last build,
# starts the stand-in on $PORT (default 5222) with the data folder server-data (users alice and bob,
# password secret) when nothing listens there, then the client. Arguments go to the client's JVM.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-5222}
if [ ! -f target/cp.txt ] || [ -n "$(find pom.xml src/main stubs -newer target/cp.txt | head -1)" ]; then
	mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
	touch target/cp.txt
fi
CP=target/classes:$(cat target/cp.txt)
listening() { (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; }
if ! listening; then
	mkdir -p server-data
	[ -f server-data/users.properties ] || printf 'alice=secret|爱丽丝|alice\nbob=secret|鲍勃|bob\n' > server-data/users.properties
	java -cp "$CP" stub.xmpp.StubServer "$PORT" server-data &
	until listening; do kill -0 $!; sleep 0.5; done # gives up when the stand-in exits
fi
exec java -Dnetcall.xmpp.port="$PORT" "$@" -cp "$CP" org.jivesoftware.Spark
