#!/bin/bash
# The start: builds, starts the stand-in server (stubs/StandInServer.java) and then the app under
# Robolectric (src/test/java/lksd/BART/Start.java), which reads the user's steps from standard input.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2 </dev/null
java stubs/StandInServer.java > target/stand-in.log 2>&1 &
trap "kill $! 2>/dev/null" EXIT
java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=target/stubs/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -cp target/test-classes:target/classes:$(cat target/cp.txt) lksd.BART.Start 2>&1 | grep -av '^\[Robolectric\] WARN'
