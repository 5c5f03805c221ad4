#!/usr/bin/env bash
# Makes the replacement server's TLS key and the trust store the tests' JVM uses (pom.xml, surefire):
# one self-signed certificate naming every host of stubs/server/hosts. Made during the build,
# never committed; remade when the hosts file changes. Also writes the JVM's hosts file, target/hosts:
# stubs/server/hosts with the address the server listens on (IP, pom.xml's replacement.ip).
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${IP:?}"
hosts="$BASEDIR/stubs/server/hosts" key="$TARGET/replacement-server.p12" trust="$TARGET/replacement-trust.p12"
socket_ip="${IP%.*.*}.1.${IP##*.}"  # the realtime socket's address (stubs/server/hosts)
mkdir -p "$TARGET"; sed -e "s/^127\.0\.0\.1 /$IP /" -e "s/^127\.0\.1\.1 /$socket_ip /" "$hosts" > "$TARGET/hosts"
[ -f "$trust" ] && [ "$trust" -nt "$hosts" ] && exit 0
rm -f "$key" "$trust"
san=$(grep -v '^#' "$hosts" | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
keytool -genkeypair -alias replacement -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=replacement server" \
  -ext "SAN=$san" -keystore "$key" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias replacement -keystore "$key" -storepass changeit -file "$TARGET/replacement.cer"
keytool -importcert -noprompt -alias replacement -file "$TARGET/replacement.cer" -keystore "$trust" \
  -storetype PKCS12 -storepass changeit
