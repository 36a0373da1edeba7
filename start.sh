#!/usr/bin/env bash
# Starts the vault server stand-in with the example seed, then the program in MicroEmulator's
# phone window. PORT (default 8443) and CLIENT_VERSION (newest client version the server offers
# as an upgrade; none by default) may be set in the environment.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
CP=target/classes:$(cat target/classpath.txt)
PORT=${PORT:-8443}
java -cp "$CP" vaultserver.VaultServer --port "$PORT" --seed stubs/vaultserver/example-seed.txt \
	--icons stubs/vaultserver/icons --keystore target/server.p12 ${CLIENT_VERSION:+--client-version "$CLIENT_VERSION"} &
SERVER=$!
trap 'kill $SERVER' EXIT
for i in $(seq 1 100); do [ -f target/server.p12 ] && (echo > "/dev/tcp/localhost/$PORT") 2>/dev/null && break; sleep 0.2; done
java -Dmicroedition.locale=en -Djava.security.properties=phone.security -Djavax.net.ssl.trustStore=target/server.p12 \
	-Djavax.net.ssl.trustStorePassword=changeit -Dvault.url="https://localhost:$PORT/" -cp "$CP" \
	org.microemu.app.Main --appclassloader system --impl org.microemu.cldc.file.FileSystem \
	--device org/microemu/device/resizable/device.xml --resizableDevice 240 320 com.dranenix.lpsymbian.LPsymbian
