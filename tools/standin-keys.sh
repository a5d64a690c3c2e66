#!/usr/bin/env bash
# Build step for the stand-in server (stubs/server): makes its key store, with a certificate for
# the names that it answers over https, and a trust store holding that certificate, which the
# tests and the start get as javax.net.ssl.trustStore. Kept under target/standin; made once.
set -euo pipefail
dir="$1/target/standin"
[ -f "$dir/truststore.p12" ] && exit 0
rm -rf "$dir" && mkdir -p "$dir"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,dns:www.googleapis.com,dns:vimeo.com,dns:player.vimeo.com \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass standin 2>/dev/null
keytool -exportcert -alias standin -keystore "$dir/server.p12" -storepass standin -file "$dir/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias standin -file "$dir/server.crt" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass standin 2>/dev/null
