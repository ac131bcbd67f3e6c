#!/bin/bash
# Compile src/main/res + res of every unpacked AAR with Debian's aapt (v1).
# Produces target/resources.ap_ and R.java for the app package and every AAR package.
set -euo pipefail
cd "$(dirname "$0")/../.."            # module basedir (app/)
MANIFEST=../src/main/AndroidManifest.xml
RES=../src/main/res
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/generated-sources/r
rm -rf $T/aars; mkdir -p $T/aars
for aar in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$aar" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$aar" AndroidManifest.xml R.txt res assets)
done
# the AARs' assets (e.g. threetenabp's time-zone database) go into the package as Android merges them
rm -rf $T/assets; mkdir -p $T/assets
for d in $T/aars/*/assets; do if [ -d "$d" ]; then cp -r "$d"/. $T/assets/; fi; done
# and the app's own (src/main/assets, e.g. the social video's title card)
[ -d ../src/main/assets ] && cp -r ../src/main/assets/. $T/assets/
# aapt v1 does not know the aapt2 shorthand <id name="x"/> (activity, lifecycle, savedstate use it)
find $T/aars -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
S_ARGS=(-S $RES)      # first -S wins on overlay conflicts
PKGS=()
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
for d in $T/aars/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  # an R class is needed for each AAR whose code may reference its R (R.txt non-empty)
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
done
# Debian's framework-res.apk is API 29: android:* attrs newer than that (e.g. android:lStar, API 31)
# become app attrs android_<name> (same R.styleable field name), and their uses in XML are dropped.
FW_ATTRS=$T/framework-attrs.txt
aapt dump resources "$FRAMEWORK" 2>/dev/null | grep -oE 'android:attr/[A-Za-z_]+' | sed 's#android:attr/##' | sort -u > $FW_ATTRS
MISSING=$(grep -rhoE '(<attr name="|<item name="|[[:space:]])android:[A-Za-z_]+' $T/aars/*/res 2>/dev/null \
  | sed -E 's/.*android://' | sort -u | comm -13 $FW_ATTRS - | grep -E '^[a-z]' || true)
mkdir -p $T/aapt-extra/res/values
{ echo '<resources>'
  for a in $MISSING; do
    echo "  <attr name=\"android_$a\" format=\"reference|string|integer|float|boolean|color|dimension|fraction\"/>"
    find $T/aars -path '*/res/*' -name '*.xml' -exec sed -i -E \
      -e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\"/>#g" \
      -e "s#<item name=\"android:$a\">[^<]*</item>##g" \
      -e "s#[[:space:]]android:$a=\"[^\"]*\"##g" {} +
  done
  echo '</resources>'; } > $T/aapt-extra/res/values/missing_android_attrs.xml
[ -n "$MISSING" ] && echo "aapt: framework lacks android attrs: $MISSING (remapped)"
S_ARGS+=(-S $T/aapt-extra/res)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $MANIFEST "${S_ARGS[@]}" \
  -I "$FRAMEWORK" -A $T/assets \
  -J $T/generated-sources/r \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F $T/resources.ap_
echo "aapt: $(find $T/generated-sources/r -name R.java | wc -l) R.java files, $(stat -c %s $T/resources.ap_) bytes resources.ap_"
# BuildConfig as the code reads it (BUILD_VARIANT: release, debug or emulator; -Dspire.variant=...)
mkdir -p $T/generated-sources/r/${APP_PKG//.//}
cat > $T/generated-sources/r/${APP_PKG//.//}/BuildConfig.java <<JAVA
package $APP_PKG;

public final class BuildConfig {
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_VARIANT = "${SPIRE_VARIANT:-release}";
}
JAVA
# ViewIds and the synthetic view properties, from the layouts
python3 src/build/views.py "$APP_PKG" $RES target/included-sources $T/generated-sources/r
