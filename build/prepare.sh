#!/usr/bin/env bash
# Run by Maven in generate-sources (exec-maven-plugin), from the project folder.
# Unpacks the AARs that dependency:build-classpath listed into target/aar/<n>, puts their classes.jar and
# libs/*.jar on the class path (runtime AARs in target/classes, test-only ones in target/test-classes),
# runs Debian's aapt once to make R.java for the app and every library package plus the resources apk,
# writes Robolectric's test_config.properties, and makes the news-server stand-in's self-signed key and a
# trust store holding its certificate when they are missing.
# Arguments: <key store p12> <trust store p12> <store password>
set -euo pipefail
KEY=$1 TRUST=$2 PASS=$3
BASE=$(pwd)
T=$BASE/target
GEN=$T/generated-sources/r
APK=$T/resources.ap_
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.bit.mizzimadailynews

rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes"

runtime=$(tr ':' '\n' < "$T/aar-runtime.txt" | grep . || true)
testonly=$(tr ':' '\n' < "$T/aar-test.txt" | grep . | grep -vxF -f <(echo "$runtime") || true)

# unpack <aar> <classes dir>: unzips the AAR into a numbered folder and its jars into the classes dir
n=0
unpack() {
  n=$((n + 1))
  local dir=$T/aar/$n
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  rm -rf "$2/META-INF"
}

res_args=() packages=()
for aar in $runtime; do
  unpack "$aar" "$T/classes"
  dir=$T/aar/$n
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $testonly; do
  unpack "$aar" "$T/test-classes"
done

assets_args=()
[ -d src/main/assets ] && assets_args=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$APP_PACKAGE" | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets_args[@]}" -I "$FRAMEWORK" -J "$GEN" -F "$APK" --extra-packages "$extra"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PACKAGE
PROPS

if [ ! -f "$KEY" ] || [ ! -f "$TRUST" ]; then
  rm -f "$KEY" "$TRUST"
  keytool -genkeypair -alias newsserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=apps.newsdesk.example \
    -ext SAN=dns:apps.news-portal.example,dns:apps.publisher.example,dns:apps.dailynews.example,dns:apps.newsdesk.example,dns:api.newsapp.example,dns:localhost \
    -storetype PKCS12 -keystore "$KEY" -storepass "$PASS" -keypass "$PASS"
  keytool -exportcert -rfc -alias newsserver -keystore "$KEY" -storepass "$PASS" -file "$T/newsserver.crt"
  keytool -importcert -noprompt -alias newsserver -file "$T/newsserver.crt" -storetype PKCS12 -keystore "$TRUST" -storepass "$PASS"
fi
