#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml): lays out what the compilers and Robolectric read.
# 1. target/src: every source file of src/main/java and stubs/ not listed in build-excluded.txt.
# 2. The AAR libraries that Maven copied to target/aar: unpacked, their classes into target/classes.
# 3. aapt: R.java for the app and each library package, and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/src && mkdir -p $T/src
grep -v '^\s*#' build-excluded.txt | sed 's/#.*//; s/\s*$//' | grep -v '^$' | sort -u > $T/excluded.txt || true
find src/main/java $(ls -d stubs 2>/dev/null) -type f \( -name '*.java' -o -name '*.kt' \) | sort | comm -23 - $T/excluded.txt \
  | while read -r f; do mkdir -p "$T/src/$(dirname "$f")"; ln "$f" "$T/src/$f" 2>/dev/null || cp "$f" "$T/src/$f"; done

mkdir -p $T/classes
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'R.txt' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
    # aapt2's forms that aapt (v1) does not read: <id> tags, formats on android: attributes, and
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # ids used before the line that declares them
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
libres=()
packages=()
for dir in $T/aar/*/; do
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && libres+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' com.teamontherun "${packages[@]}" | sort -u | paste -sd: -)

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -M AndroidManifest.xml -S res "${libres[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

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
