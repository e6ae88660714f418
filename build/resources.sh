#!/bin/bash
# Compiles src/main/res with the AARs' resources through aapt, making the R classes, packs src/main/assets beside them,
# and tells Robolectric where they are.
set -e
t=$1; libs=${2:-android-libs/target}; cd "$(dirname "$0")/.."
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
S=() P=()
for d in "$libs"/aar/*/; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
# the R packages that the code imports, beside the AARs' own
P+=(com.lanvetor.chatui.sdk com.dalrolio.ecg.chatui.lib com.dalrolio.ecg.chatui.picture)
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dalrolio.twd.gp\n' "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
