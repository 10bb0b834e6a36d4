#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put under target/aar,
# puts their classes on the class paths (main ones in target/classes, test ones in
# target/test-classes) and links the app's resources with theirs through Debian's aapt, which
# writes the R sources into the folder given as $1 and target/resources.ap_ for Robolectric.
set -e
gen="$1"
mkdir -p "$gen" target/classes target/test-classes
res=(-S src/main/res)
packages=""
for kind in main test; do
    out=target/classes
    [ "$kind" = test ] && out=target/test-classes
    for aar in target/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=target/aar/x/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$OLDPWD/$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
        done
        if [ "$kind" = main ]; then
            [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
            pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
            [ -n "$pkg" ] && packages="$packages${packages:+:}$pkg"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --extra-packages "$packages" --custom-package n3cs -F target/resources.ap_
