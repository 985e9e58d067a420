#!/usr/bin/env bash
# Run by the build (antrun, generate-sources): puts the classes of the AARs that Maven copied to
# target/aar on the class paths (androidx.test ones in target/test-lib, for the tests), then runs aapt over
# the app's and the AARs' resources into target/app.ap_ and the R sources into target/r.
set -e
cd "$(dirname "$0")/target"
S=(); P=(); mkdir -p x r test-lib
for a in aar/*.aar; do
  d=x/$(basename "$a" .aar); rm -rf "$d"; unzip -qo "$a" -d "$d"
  out=classes; case $a in aar/androidx.test*) out=test-lib;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  P+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
  case $a in aar/com.android.support*|aar/android.arch*) continue;; esac
  [ -d "$d/res" ] && S+=(-S "$d/res")
done

aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J r \
  --custom-package com.player.save --extra-packages "$(IFS=:; echo "${P[*]}")"
