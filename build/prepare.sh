#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml): lays out what the compilers and Robolectric read.
# 1. target/src: every source file of src/main/java and stubs/ not listed in build-excluded.txt.
# 2. The AAR libraries that Maven copied to target/aar: unpacked, their classes into target/classes.
# 3. aapt2: R.java for the app and each library package, and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/src && mkdir -p $T/src
grep -v '^\s*#' build-excluded.txt | sed 's/#.*//; s/\s*$//' | grep -v '^$' | sort -u > $T/excluded.txt || true
find src/main/java $(ls -d stubs 2>/dev/null) -type f \( -name '*.java' -o -name '*.kt' \) | sort | comm -23 - $T/excluded.txt \
  | while read -r f; do mkdir -p "$T/src/$(dirname "$f")"; ln "$f" "$T/src/$f" 2>/dev/null || cp "$f" "$T/src/$f"; done
# kotlinc looks a Java source up by its package's folders under a source root, so target/jsrc
# holds each Java file of target/src again under the path of the package it declares.
rm -rf $T/jsrc && mkdir -p $T/jsrc
find $T/src -name '*.java' -print0 | xargs -0 -r grep -m1 -H '^package ' | sed 's/:package \([A-Za-z0-9_.]*\).*/ \1/' \
  | while read -r f p; do d=$T/jsrc/${p//.//}; mkdir -p "$d"; ln "$f" "$d/" 2>/dev/null || cp "$f" "$d/"; done

mkdir -p $T/classes $T/res-flat
flat=()
packages=()
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" 'classes.jar' 'libs/*' 'R.txt' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    name=$(basename "$dir")
    [ -f $T/res-flat/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
    flat+=(-R $T/res-flat/$name.zip)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' com.teamontherun "${packages[@]}" | sort -u | paste -sd: -)

# aapt2 keeps the ids that res/values/public.xml pins, for every type
rm -rf $T/generated-sources/r $T/res-flat/app.zip && mkdir -p $T/generated-sources/r $T/assets
aapt2 compile --dir res -o $T/res-flat/app.zip
# android:lStar (API 31), which androidx.core 1.7 and later declares, is past Debian's framework-res
# (API 29): a one-attribute "android" package gives it its real id for the link.
aapt package -f -x -M build/android-attrs/AndroidManifest.xml -S build/android-attrs/res -F $T/android-attrs.apk
aapt2 link -I $FRAMEWORK -I $T/android-attrs.apk --manifest AndroidManifest.xml --auto-add-overlay --no-version-vectors \
  "${flat[@]}" -R $T/res-flat/app.zip --java $T/generated-sources/r --extra-packages "$extra" -o $T/resources.ap_

# Robolectric's own AAR dependencies (androidx.test) go on the test classpath
mkdir -p $T/test-classes/com/android/tools
for aar in $T/aar-test/*.aar; do
  [ -f "$aar" ] && unzip -qo -p "$aar" classes.jar > $T/aar-test/classes.tmp && unzip -qo $T/aar-test/classes.tmp -d $T/test-classes
done
rm -f $T/aar-test/classes.tmp
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dormeren.smartms
PROPS
