#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs' classes, then aapt makes R and the resource apk
# that Robolectric reads.
set -e
cd target
res=''; pkgs=''
for aar in $(find aars -name '*.aar'); do
  dir=${aar%.aar}; unzip -qo $aar -d $dir
  case $aar in aars/androidx/test/*) out=test-classes;; *) out=classes;; esac
  for jar in $dir/classes.jar $dir/libs/*.jar; do
    if [ -f $jar ]; then unzip -qo $jar -d $out -x 'META-INF/*'; fi
  done
  if [ $out = classes ]; then
    if [ -d $dir/res ]; then res="$res -S $dir/res"; fi
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
  fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res -A ../src/main/assets \
  -J generated-sources/r -F resources.ap_ --extra-packages ${pkgs#:}
echo android_resource_apk=$PWD/resources.ap_ > test-classes/com/android/tools/test_config.properties
