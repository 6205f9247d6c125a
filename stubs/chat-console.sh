#!/usr/bin/env bash
# Builds the project, starts the stand-in chat server (stubs/chatserver) on 127.0.0.1:9090 and runs
# the chat console in the foreground pointed at it; the stand-in stops when the console ends.
set -eu
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$cp" chatserver.StandInChatServer 9090 &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/9090) 2>/dev/null && break
    sleep 0.2
done
java -cp "$cp" -Dkafkas.chat.host=http://127.0.0.1:9090/kafkas-chat/websocket tr.com.torvato.kafkas.mq.chat.ApplicationCLI
