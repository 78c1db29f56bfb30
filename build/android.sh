#!/bin/bash
# Android build steps Maven has no plugin for: unpack the AARs, run Debian's aapt (R classes and the
# resource APK that Robolectric loads), and build the JNI library behind LameUtil.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
if [ "$1" = native ]; then
    mkdir -p "$T/native"
    gcc -shared -fPIC -O2 -I"$2/include" -I"$2/include/linux" -o "$T/native/libmp3lame.so" src/main/c/mp3lame.c -lmp3lame
    exit 0
fi
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    unzip -q -o "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' -d "$T/classes" >/dev/null 2>&1
    done
    # support-compat gives ARouter its classes only: its resources clash with androidx core's.
    case "$a" in *com.android.support.*) continue ;; esac
    if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "com.ellabook.project.ellareader:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=obdeto.picbook
P
