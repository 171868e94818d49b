#!/bin/sh
# The start: builds the app, then launches it in its host (Robolectric, an Android TV screen) against
# the stand-in API server, reading remote-control commands from standard input (see README.md).
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/start.classpath </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" com.sydevan.tv.start.Remote
