#!/bin/sh
# Run by Maven. Unpacks the AARs: their classes go to target/classes (target/aar-test-classes for those
# only the tests use), their res/ join src/main/res. Debian's aapt makes R for the app and each library
# package, and the resource apk that Robolectric finds through com/android/tools/test_config.properties.
set -e
t=target
res="-S src/main/res"
pkgs=""
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
    classes=$t/classes
    case $aar in $t/aar-test/*)
        [ -f "$t/aar/${aar##*/}" ] && continue
        classes=$t/aar-test-classes ;;
    esac
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" "*.class" -d "$classes"
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    [ -s "$dir/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --extra-packages "${pkgs#:}" -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.veldavex.ifastmsg\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
