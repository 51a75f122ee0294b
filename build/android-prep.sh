#!/usr/bin/env bash
# Android build steps Maven has no plugin for (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote
# target/aar/main.list and target/aar/all.list (AAR paths in Maven's class-path order).
# Needs: bash, unzip, aapt + framework-res.apk (apt-get install -y aapt android-framework-res), keytool (JDK).
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
mkdir -p "$T/classes" "$T/test-classes" "$T/aar"
find "$T/aar" -mindepth 1 -maxdepth 1 -type d -exec rm -rf {} +

pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }

# --- 1. unpack AARs; their classes go into target/classes (main) or target/test-classes (test only)
RES_ARGS=()     # -S for every AAR with resources, in class-path order (earlier wins on conflicts)
EXTRA_PKGS=()   # every AAR that has an R class (non-empty R.txt) gets <its package>.R generated
extract() { # unzip a jar's classes into $2; keep META-INF/services, drop manifest and signatures
  local rc=0
  unzip -qq -o "$1" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$2" 2>/dev/null || rc=$?
  # 11 = nothing to extract (support-v4's classes.jar is empty)
  [ $rc = 0 ] || [ $rc = 11 ] || { echo "android-prep: unzip $1 failed ($rc)" >&2; exit 1; }
}
unpack() { # $1 = AAR file, $2 = where its classes go
  local aar=$1 out=$2 d
  # <repo>/<group path>/<artifact>/<version>/<file>.aar -> target/aar/<last group part>-<file>
  d=$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qq -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$out"; fi
  done
  if [ "$out" = "$T/classes" ]; then
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
    [ -s "$d/R.txt" ] && EXTRA_PKGS+=("$(pkg_of "$d/AndroidManifest.xml")")
  fi
  return 0
}
MAIN=$(tr ':' '\n' < "$T/aar/main.list" | grep . || true)
ALL=$(tr ':' '\n' < "$T/aar/all.list" | grep . || true)
for a in $MAIN; do unpack "$a" "$T/classes"; done
for a in $ALL; do grep -qxF "$a" <<<"$MAIN" || unpack "$a" "$T/test-classes"; done

# --- 2. aapt: R.java for the app and every library package + the binary resource apk for Robolectric
APP_PKG=$(pkg_of "$MANIFEST")
PKGS=$(printf '%s\n' "${EXTRA_PKGS[@]}" | awk '!seen[$0]++' | paste -sd:)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" --extra-packages "$PKGS" \
  -F "$T/app-resources.apk"

# --- 3. tell Robolectric (binary resources mode) where the compiled resources are
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app-resources.apk
android_custom_package=$APP_PKG
PROPS

# --- 4. TLS for the store server: a self-signed certificate for the app's host names, and a trust store holding it
# every name the hosts file points at this machine
SANS=$(grep -v '^#' "$BASE/stubs/server/hosts" | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
if [ ! -f "$T/tls/truststore.p12" ]; then
  mkdir -p "$T/tls"
  keytool -genkeypair -keystore "$T/tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=store.example \
    -ext "SAN=$SANS" -noprompt >/dev/null
  keytool -exportcert -keystore "$T/tls/server.p12" -storepass changeit -alias server -file "$T/tls/server.crt" >/dev/null
  keytool -importcert -keystore "$T/tls/truststore.p12" -storetype PKCS12 -storepass changeit \
    -alias server -file "$T/tls/server.crt" -noprompt >/dev/null
fi
echo "android-prep: $(echo $MAIN | wc -w) main AARs, $(( $(echo $ALL | wc -w) - $(echo $MAIN | wc -w) )) test-only AARs, R for $APP_PKG:$PKGS"
