#!/usr/bin/env bash
# Makes R for the app and for every library package with resources, and the resource APK, in one aapt call.
# Usage: aapt.sh <target dir> <generated sources dir>
set -euo pipefail
target=$1; gen=$2
cd "$(dirname "$0")/.."
# Each AAR unpacked on its own, kept apart by group as well as name.
rm -rf "$target/aars"
for f in $(cd "$target/aar-files" && find . -name '*.aar'); do
    python3 -m zipfile -e "$target/aar-files/$f" "$target/aars/${f%.aar}"
done
args=(); pkgs=()
for res in $(find "$target/aars" -type d -name res -path '*/res' | sort); do
    aar=$(dirname "$res")
    [ -n "$(ls -A "$res")" ] || continue
    args+=(-S "$res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -A src/main/assets --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_"
# The first commit holds com.vf.headershow.Manifest; aapt writes one per package for the declared permission.
find "$gen" -name Manifest.java -delete
