#!/usr/bin/env bash
# Makes the server stand-in's key store and the tests' trust store (once; delete target/standin to renew).
set -euo pipefail
dir=target/standin
[ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=web.rfid-service.example \
  -ext SAN=dns:web.rfid-service.example,dns:web.uat.rfid-service.example,dns:rfid-app.example,dns:download.example,dns:localhost \
  -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias server -file "$dir/server.cer" \
  -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
