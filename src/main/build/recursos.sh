#!/bin/sh
# Part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar-files, puts their classes on the class paths, makes the starting database from its
# SQL, and has Debian's aapt make R and the resource apk that Robolectric reads.
set -e
framework_res=$1
t=target
rm -rf $t/aars $t/assets $t/generated-sources/r
mkdir -p $t/aars $t/assets $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
paquetes=""
res=""
for aar in $t/aar-files/*.aar; do
    d=$t/aars/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    # androidx.test comes with Robolectric: its classes go on the test class path alone
    case $(basename "$aar") in androidx.*) clases=$t/test-classes ;; *) clases=$t/classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$clases" -x 'META-INF/*'
    [ -d "$d/res" ] && res="$res -S $d/res"
    [ -s "$d/R.txt" ] && paquetes="$paquetes:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
cp -r src/main/assets/. $t/assets/
sqlite3 $t/assets/BaseCocina3.db < src/main/sql/BaseCocina3.sql
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A $t/assets -I "$framework_res" -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "${paquetes#:}"
cat > $t/test-classes/com/android/tools/test_config.properties <<FIN
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$t/resources.ap_
android_custom_package=com.quadera.popappcuisine
FIN
