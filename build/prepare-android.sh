#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aars. Does what the Android
# Gradle plugin would: puts each AAR's classes on the class path (target/classes), links the app's
# and the AARs' resources with Debian's aapt into R classes and a resource package for Robolectric,
# and copies the sources that are in the build (src/main/java and stubs/java, less the files listed
# in build/excluded-sources.txt) to target/src-app.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
# The R classes the code imports beside the AARs' own.
app_packages="kr.co.sysavan.ssgamelib:org.cocos2dx.lib:kr.co.sysavan.kidscoloringfun_android:kr.co.sysavan.ssboard"

rm -rf "$t/aar" "$t/src-app" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/src-app" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

packages=$app_packages
res_args=()
for aar in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$t/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 knows neither <id name=".."/> in values files, nor android:lStar (API 31), nor a
    # format given again for a framework attribute.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages=$packages:$pkg; fi
done

# The app's assets come with the native game; the tests' own assets (src/test/assets) go in instead.
asset_args=()
if [ -d "$root/src/test/assets" ]; then asset_args=(-A "$root/src/test/assets"); fi

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/app.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=kr.co.sysavan.kidscoloringfun_android
EOF

# Sources: every .java and .kt file whose path does not start with a line of the exclude list.
for dir in src/main/java stubs/java; do
  [ -d "$root/$dir" ] || continue
  (cd "$root/$dir" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' |
    awk -v list="$root/build/excluded-sources.txt" '
      BEGIN { while ((getline line < list) > 0) { sub(/[ \t]*#.*/, "", line); if (line != "") ex[++n] = line } }
      { for (i = 1; i <= n; i++) if (index($0, ex[i]) == 1) next; print }' |
    xargs -r cp --parents -t "$t/src-app")
done
