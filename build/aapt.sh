#!/bin/sh
# Puts the classes of the AARs on the class path and makes R and the resource APK that Robolectric
# reads. Maven calls it with the build directory, after maven-dependency-plugin has listed the
# AARs in aar-main.txt and the test-scope ones in aar-test.txt.
set -e
target=$1
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# Unzips each AAR of list $1 into a folder of its own (several share a file name) and its jars
# into $2.
unpack() {
    n=0
    for aar in $(tr ':' ' ' < "$1"); do
        n=$((n + 1))
        dir="$target/aar/$(basename "$1" .txt)-$n"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$target/aar-main.txt" "$target/classes"
unpack "$target/aar-test.txt" "$target/test-classes"

res=""
packages=""
for dir in "$target"/aar/aar-main-*; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$package"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/autocorp.ap_" \
    --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/autocorp.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.briretix.autocorp
PROPS
