#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied into
# target/aar: their classes go to target/classes (test-only AARs to target/test-classes), and
# Debian's aapt makes one R class per package from src/main/res and the AARs' res.
set -euo pipefail
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar) x=$t/aar/x/$(basename "$aar" .aar) out=$t/test-classes
  unzip -qo "$aar" -d "$x"
  if [ -e $t/aar/main/$name.aar ]; then
    out=$t/classes
    if [ -d "$x/res" ]; then res+=(-S "$x/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
  fi
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -e "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
done
rm -f $t/classes/META-INF/MANIFEST.MF $t/test-classes/META-INF/MANIFEST.MF
# aapt 1 knows neither android:lStar nor <id> as a values element.
find $t/aar/x -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e '/<attr name="android:lStar"\/>/d' -e 's/<id name=/<item type="id" name=/g' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# ContextCompat still reads the dropped attribute's index: it is the lStar one.
find $t/generated-sources/r -name R.java -exec sed -i -E \
  's/^( *public static (final )?int )ColorStateListItem_lStar( *= *[0-9]+;)/&\n\1ColorStateListItem_android_lStar\3/' {} +
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.melralio.plugin\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
