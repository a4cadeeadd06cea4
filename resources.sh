#!/usr/bin/env bash
# The resource step, run by Maven before compiling: links src/main/res with the resources of the
# AARs in target/aar into target/app.apk (read by Robolectric), compiles the AARs' R classes and
# puts those and the AARs' classes into target/classes. The app's own R is the checked-in R.java.
set -eu
t=target; res=(); packages=()
for aar in $t/aar/*.aar; do
    d=${aar%.aar}; rm -rf "$d"; unzip -q "$aar" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
rm -rf $t/gen; mkdir -p $t/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/app.apk -J $t/gen \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm $t/gen/com/example/instascienceclub/R.java
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
