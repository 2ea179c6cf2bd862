#!/usr/bin/env bash
# Build step for Maven: unpacks the AARs that maven-dependency-plugin copied to target/aars/<scope>,
# puts their classes on the class path, and runs aapt for R and the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
apk=$target/resources.ap_
exploded=$target/aars/exploded
mkdir -p "$exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=(-S src/main/res)
asset_args=()
packages=()
for aar in "$target"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$exploded/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        classes=$target/classes
        [ "$scope" = test ] && classes=$target/test-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*'
        done
    fi
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
[ -d src/main/assets ] && asset_args=(-A src/main/assets "${asset_args[@]}")

if [ -f "$apk" ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res src/main/assets "$target/aars" -newer "$apk" 2>/dev/null | head -n 1)" ]; then
    exit 0
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" "${asset_args[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$apk"
