#!/bin/bash
# Unpacks the AndroidX/Glide AARs (classes into target/classes) and links the app's resources with
# theirs through Debian's aapt, writing R.java (final ids) and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=() pkgs=()
for a in $T/aars/*.aar; do
    n=$(basename "$a" .aar)
    rm -rf "$T/aar/$n" && mkdir -p "$T/aar/$n" && unzip -qo "$a" -d "$T/aar/$n"
    [ -f "$T/aar/$n/classes.jar" ] && unzip -qo "$T/aar/$n/classes.jar" -d $T/classes
    if [ -d "$T/aar/$n/res" ]; then
        # Debian's framework-res (API 29) lacks android:lStar (API 31), which androidx.core 1.9 declares
        sed -i '/<attr name="android:lStar"/d' "$T/aar/$n"/res/values/*.xml 2>/dev/null || true
        res+=(-S "$T/aar/$n/res")
    fi
    p=$(grep -o 'package="[^"]*"' "$T/aar/$n/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
