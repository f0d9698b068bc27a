#!/usr/bin/env bash
# Unpacks the support library AARs that maven-dependency-plugin copied to target/aars, puts their
# classes into target/classes and links the app's and the AARs' resources with aapt, which writes
# R.java for every package into the folder given as $1 and the resource table to target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
gen=$1
mkdir -p "$gen" target/classes
res=()
packages=()
for aar in target/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # Robolectric's own AARs go to surefire's class path, not into the app.
    case $(basename "$dir") in androidx.test.*) continue ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
