#!/bin/sh
# Makes the https certificate of the UC server stand-in (loopback: 127.0.0.1 and localhost) with the
# JDK's keytool, and a trust store that holds it as a device holds its server's CA. Run by the build.
# Usage: cert.sh <java.home> <output dir>; writes server.p12 and truststore.p12 (password changeit).
set -e
keytool=$1/bin/keytool out=$2
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12"
"$keytool" -genkeypair -keystore "$out/server.p12" -storepass changeit -alias ucserver -keyalg RSA \
  -keysize 2048 -validity 3650 -dname "CN=UC server stand-in" -ext "SAN=ip:127.0.0.1,dns:localhost" -ext bc:c
"$keytool" -exportcert -rfc -keystore "$out/server.p12" -storepass changeit -alias ucserver -file "$out/server.crt"
"$keytool" -importcert -noprompt -keystore "$out/truststore.p12" -storepass changeit -alias ucserver -file "$out/server.crt"
