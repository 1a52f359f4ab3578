#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the aars that maven-dependency-plugin copied to
# target/aars (their classes into target/classes, the test aars' into target/test-classes),
# then makes R.java and the resources apk that Robolectric reads with Debian's aapt.
set -e
cd "$(dirname "$0")"
unpack() {
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
mkdir -p target/classes target/test-classes target/generated-sources/r src/main/assets
unpack target/aars/main target/classes
unpack target/aars/test target/test-classes
res=()
for dir in target/aars/main/*/res; do res+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.compat:pl.droidsonroids.gif \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
