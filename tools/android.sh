#!/usr/bin/env bash
# Called by the pom (generate-sources) with the build directory: puts the classes of the AARs that
# Maven copied to DIR/aar/{main,test} on the class paths (DIR/classes, DIR/test-classes), links
# src/main/res with every AAR's res through aapt 1 (library R classes -> DIR/generated-sources/r,
# resources -> DIR/resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
B=$1
X=$B/aar/x
GEN=$B/generated-sources/r
mkdir -p "$X" "$GEN" "$B/classes" "$B/test-classes/com/android/tools"

res=() pkgs=()
for f in "$B"/aar/test/*.aar; do
  n=$(basename "$f" .aar) d=$X/$(basename "$f" .aar)
  out=$B/test-classes
  [ -f "$B/aar/main/$n.aar" ] && out=$B/classes
  if [ ! -f "$out/.aar-$n" ]; then
    rm -rf "$d" && unzip -q "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    if [ -d "$d/res" ]; then
      # aapt 1 rejects <id name=".."/>, a format on android: attrs, and @id/x used before its @+id/x.
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      ids=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$d/res" | sed 's#@id/##' | sort -u || true)
      mkdir -p "$d/res/values"
      { echo '<resources>'
        for i in $ids; do
          grep -rqF "type=\"id\" name=\"$i\"" "$d/res" || echo "<item type=\"id\" name=\"$i\"/>"
        done
        echo '</resources>'; } > "$d/res/values/aapt_ids.xml"
    fi
    touch "$out/.aar-$n"
  fi
  if [ "$out" = "$B/classes" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done

AP=$B/resources.ap_ FW=/usr/share/android-framework-res/framework-res.apk
if [ ! -f "$AP" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml "$B/aar/main" -newer "$AP" | head -1)" ]; then
  rm -rf "$GEN" && mkdir -p "$GEN" "$B/aapt"
  # framework-res is API 29: its manifest copy drops android: attributes that API 29 lacks.
  aapt dump resources "$FW" | grep -oE 'spec resource 0x[0-9a-f]+ android:attr/\w+' | sed 's#.*/##' > "$B/aapt/attrs"
  ATTRS=$B/aapt/attrs perl -pe 'BEGIN { open F, $ENV{ATTRS}; %k = map { chomp; $_ => 1 } <F> }
    s/\s+android:(\w+)="[^"]*"/$k{$1} ? $& : ""/ge' src/main/AndroidManifest.xml > "$B/aapt/AndroidManifest.xml"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/aapt/AndroidManifest.xml" \
    -I "$FW" -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$GEN" -F "$AP.tmp"
  rm -f "$GEN/com/brarebex/copiloto/R.java"   # the committed R.java is compiled instead
  mv "$AP.tmp" "$AP"
fi

mkdir -p "$B/assets"
P=$(pwd)
A=$P/src/main/assets; [ -d "$A" ] || A=$B/assets
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$AP
android_merged_assets=$A
android_custom_package=com.brarebex.copiloto
EOF
