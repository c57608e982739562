#!/usr/bin/env bash
# Unpacks every AAR that aar-libs copied: its classes (classes.jar, libs/*.jar) go into aar-libs'
# target/classes (the monitor test library into target/test-monitor), its res/ and manifest stay
# in target/aar/<name>/ for aapt.
set -euo pipefail
target=$1
mkdir -p "$target/aar" "$target/classes" "$target/test-monitor"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  out="$target/classes" keep=-o
  # the support libraries never replace a class that AndroidX also ships
  case "$name" in appcompat-v7-*|support-*|animated-vector-drawable-*) keep=-n ;; esac
  case "$name" in monitor-*) out="$target/test-monitor" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q $keep "$jar" -d "$out" -x 'META-INF/*'
  done
done
# monitor is for the tests only, the support libraries are there for uCrop's classes alone:
# keep their res out of aapt's list
rm -rf "$target"/aar/monitor-* "$target"/aar/appcompat-v7-* "$target"/aar/support-* "$target"/aar/animated-vector-drawable-*
