#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class paths and makes R and the resources apk with aapt.
set -euo pipefail
T=target
rm -rf "$T/aars/x" && mkdir -p "$T/aars/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/assets"
res=() pkgs=()
for aar in "$T"/aars/main/*.aar; do
  d="$T/aars/x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aars/test/*.aar; do
  d="$T/aars/x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-classes"
done
assets=src/main/assets; [ -d "$assets" ] || assets="$T/assets"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  -M src/main/AndroidManifest.xml -A "$assets" -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra"
# The API replacement's TLS key: the tests' JVM trusts it (see surefire's argLine).
[ -f "$T/stub-server.p12" ] || keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 \
  -keystore "$T/stub-server.p12" -storepass changeit -keypass changeit >/dev/null
