#!/bin/bash
# Android resource + AAR step for a plain-Maven (no AGP, no SDK) build.
# Called by exec-maven-plugin in generate-sources:
#   android-res.sh BASEDIR BUILDDIR APP_PACKAGE ANDROID_ALL_JAR [EXTRA_R_PACKAGES (colon separated)]
# Needs: aapt + android-framework-res (Debian), unzip, perl, javap (JDK).
# It
#  1. unpacks target/aar-main/*.aar and target/aar-test/*.aar (copied there by maven-dependency-plugin)
#     and merges their classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes,
#     which are on javac's, kotlinc's and surefire's class path;
#  2. patches the libraries' res/ so that aapt v1 (API 29 framework) accepts them;
#  3. runs aapt over src/main/res + all library res -> R.java for the app package and
#     target/android/resources.ap_ (resources.arsc + compiled xml + assets);
#  4. writes tiny R classes for every library package (nested classes extend the app's R);
#  5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
B=$(cd "$1" && pwd); T=$2; PKG=$3; AA=$4; EXTRA_R=${5:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
A=$T/android
for tool in aapt unzip perl javap; do
  command -v $tool >/dev/null || { echo "android-res.sh: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "android-res.sh: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$A"; mkdir -p "$A/aar" "$A/gen" "$A/assets" "$A/fwx/res/values" "$T/classes" "$T/test-classes"

# 1. AARs -> classes
extract() { # dir-with-aars class-dest
  local f n d j
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$A/aar/$n
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    echo "$n" >> "$A/aars.txt"
  done
}
extract "$T/aar-main" "$T/classes"
cp "$A/aars.txt" "$A/aars-main.txt" 2>/dev/null || : > "$A/aars-main.txt"
extract "$T/aar-test" "$T/test-classes"
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF" "$T/classes/module-info.class"

# 2. library resources: drop API>=30 qualifiers, then fix aapt2-only syntax
RES_ARGS=()
LIB_PKGS=()
while read -r n; do
  d=$A/aar/$n
  p=$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$d/AndroidManifest.xml")
  [ -n "$p" ] && LIB_PKGS+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$d"/res/*-v3[0-9] "$d"/res/*-v3[0-9]-* "$d"/res/*-v[4-9][0-9] "$d"/res/*-v[4-9][0-9]-*
    RES_ARGS+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
done < "$A/aars-main.txt"
[ ${#RES_ARGS[@]} -gt 0 ] && perl "$B/tools/res-fix.pl" $(printf '%s\n' "${RES_ARGS[@]}" | grep -v '^-S$')
[ -d "$B/src/main/assets" ] && cp -r "$B/src/main/assets/." "$A/assets/"

# 3a. framework attrs newer than API 29 (e.g. android:lStar), with their API 35 ids, as a
#     second "android" package for aapt -I (Debian's framework-res.apk is Android 10).
{
  echo '<resources>'
  javap -constants -cp "$AA" 'android.R$attr' |
    perl -ne 'if (/ int (\w+) = (\d+);/ && $2 > 0x01010606) {
      printf "  <attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $1, $2 }'
  echo '</resources>'
} > "$A/fwx/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$A/fwx/AndroidManifest.xml"
aapt package -f -x -M "$A/fwx/AndroidManifest.xml" -S "$A/fwx/res" -F "$A/fwx.apk"

# 3b. manifest: the app's, plus the libraries' components/meta-data/permissions
MANIFEST=$A/AndroidManifest.xml
LIB_MANIFESTS=()
while read -r n; do LIB_MANIFESTS+=("$A/aar/$n/AndroidManifest.xml"); done < "$A/aars-main.txt"
if [ "${ANDROID_MERGE_MANIFESTS:-true}" = true ]; then
  perl "$B/tools/manifest-merge.pl" "$B/src/main/AndroidManifest.xml" "$PKG" "$MANIFEST" "${LIB_MANIFESTS[@]}"
else
  cp "$B/src/main/AndroidManifest.xml" "$MANIFEST"
fi

# 3c. the app's resources
APP_RES=()
[ -d "$B/src/main/res" ] && APP_RES=(-S "$B/src/main/res")
aapt_rc=0
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FW" -I "$A/fwx.apk" \
  "${APP_RES[@]}" "${RES_ARGS[@]}" \
  -A "$A/assets" \
  -J "$A/gen" --output-text-symbols "$A" \
  -F "$A/resources.ap_" > "$A/aapt.log" 2>&1 || aapt_rc=$?
# (the second -I makes aapt warn about entry counts; harmless)
grep -v -e 'ResTable_typeSpec entry count inconsistent' -e 'is beyond type entryCount' "$A/aapt.log" >&2 || :
[ $aapt_rc -eq 0 ] || { echo "android-res.sh: aapt failed ($aapt_rc)" >&2; exit 1; }

# the app's own Manifest class (its permission names) is in the source tree
rm -f "$A/gen/${PKG//.//}/Manifest.java"

# 4. R classes: app R nested classes made non-final; each library package gets an R whose
#    nested classes extend the app's (static fields resolve through the superclass).
APP_R=$A/gen/${PKG//.//}/R.java
perl -pi -e 's/public static final class (\w+) \{/public static class $1 {/' "$APP_R"
TYPES=$(perl -ne 'print "$1\n" if /public static class (\w+) \{/' "$APP_R")
IFS=: read -r -a EXTRA_PKGS <<< "$EXTRA_R"
for p in $(printf '%s\n' "${LIB_PKGS[@]}" "${EXTRA_PKGS[@]}" | sort -u); do
  [ "$p" = "$PKG" ] && continue
  f=$A/gen/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $PKG.R.$t { private $t() {} }"; done
    echo "}"; } > "$f"
done

# 5. Robolectric build-system config (read from the class path by RobolectricTestRunner;
#    4.18.1 reads exactly these three keys)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
EOF
echo "android-res.sh: $(wc -l < "$A/aars.txt") AARs, R for $PKG + ${#LIB_PKGS[@]} library packages, $(du -h "$A/resources.ap_" | cut -f1) resources.ap_"
