#!/bin/bash
# Android resources with Debian's aapt1 (see BUILD-NOTES). Run from the project root by Maven
# (generate-sources), after dependency:build-classpath wrote target/aars.txt. Unpacks the AARs once
# (classes into target/classes, patched res and merged assets under target/aar), then packages
# target/resources.ap_, writes R classes (the app's, plus one per library package whose nested classes
# extend the app's) and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
P=com.syrirex.suka; T=$PWD/target; A=$T/aar; G=$T/generated-sources/r
if ! cmp -s "$T/aars.txt" "$A/done"; then
  rm -rf "$A"; mkdir -p "$A/assets" "$T/classes"; i=100
  for f in $(tr ':' ' ' < "$T/aars.txt"); do
    d=$A/$((i++)); unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
    [ -d "$d/res" ] && echo "$d/res" >> "$A/resdirs"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" >> "$A/packages"
  done
  # aapt1 fixes: <id name=".."/> -> <item type="id" ../>; no format= on android: attrs in declare-styleable
  find "$A"/*/res -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name=("[^"]*")[^>]*/>#<item type="id" name=\1/>#g' \
    -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  cp "$T/aars.txt" "$A/done"
fi
# every @+id name declared up front (layouts refer to ids before defining them)
mkdir -p "$A/ids/values" "$T/rgen" "$T/test-classes/com/android/tools"
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $(cat "$A/resdirs") 2>/dev/null | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'; echo '</resources>'; } > "$A/ids/values/ids.xml"
[ -d src/main/assets ] && cp -r src/main/assets/. "$A/assets/"
S=(); [ -d src/main/res ] && S=(-S src/main/res)
for r in $(cat "$A/resdirs") "$A/ids"; do S+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A "$A/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/rgen" -F "$T/resources.ap_"
R=$T/rgen/${P//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
types=$(sed -n 's/.*public static class \([a-z]*\) .*/\1/p' "$R")
for p in $(sort -u "$A/packages"); do
  mkdir -p "$T/rgen/${p//.//}"
  { echo "package $p; public final class R {"; for t in $types; do echo "public static final class $t extends $P.R.$t {}"; done; echo "}"; } > "$T/rgen/${p//.//}/R.java"
done
# copy only changed files so that javac's staleness check can skip an unchanged build
(cd "$T/rgen" && find . -name R.java | while read -r f; do cmp -s "$f" "$G/$f" || install -D "$f" "$G/$f"; done)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" "$P" > "$T/test-classes/com/android/tools/test_config.properties"
