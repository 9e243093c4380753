#!/usr/bin/env bash
# Build step run from pom.xml (generate-sources): puts the AARs' classes on the class path and runs aapt
# for R.java and the resource package that Robolectric reads. Args: target dir, framework-res.apk.
set -euo pipefail
T=$1; FW=$2; B=$(cd "$(dirname "$0")/.." && pwd)
if [ ! -f "$T/aars.stamp" ]; then
  for a in "$T"/aars/*.aar; do d=${a%.aar}-aar; mkdir -p "$d"; unzip -qo "$a" -d "$d"; done
  for d in "$T"/aars/*-aar; do
    case "$(basename "$d")" in androidx.test.*) out="$T/test-monitor";; *) out="$T/classes";; esac
    mkdir -p "$out"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out" -x "META-INF/*" || true
    done
  done
  touch "$T/aars.stamp"
fi
res=(-S "$B/src/main/res")
first="com.google.android.material.material androidx.appcompat.appcompat androidx.appcompat.appcompat-resources androidx.viewpager2.viewpager2 androidx.recyclerview.recyclerview androidx.transition.transition androidx.coordinatorlayout.coordinatorlayout androidx.fragment.fragment com.github.bumptech.glide.glide androidx.core.core"
for n in $first; do [ -d "$T/aars/$n-aar/res" ] && res+=(-S "$T/aars/$n-aar/res"); done
for d in "$T"/aars/*-aar; do
  n=$(basename "$d" -aar)
  case " $first " in *" $n "*) continue;; esac
  case "$n" in androidx.test.*) continue;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
mkdir -p "$T/generated-sources/r"
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.recyclerview:androidx.transition:androidx.viewpager2:com.bumptech.glide:com.google.android.material:com.youth.banner:com.github.barteksc.pdfviewer:com.liulishuo.filedownloader:com.makeramen.roundedimageview \
  -I "$FW" -F "$T/res.ap_"
