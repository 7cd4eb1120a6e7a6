# Puts Ivy's jars and AARs (target/lib) and react-android's classes ($1) into target/classes,
# and makes the AARs' R classes with Debian's aapt, which reads neither <id name=…/> nor android:lStar.
set -e
cd target
rm -rf aar gen && mkdir -p aar gen classes
unzip -qo "$1" classes.jar -d aar && unzip -qo aar/classes.jar -d classes
for f in lib/*.jar; do unzip -qo "$f" -d classes; done
for f in lib/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [ -d "$d/res" ] || continue
  res+=" -S $d/res"
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e 's/"android:lStar"/"android_lStar" format="float"/' {} +
done
aapt package -m -J gen -F r.apk -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  --auto-add-overlay $res --extra-packages ${pkgs#:}
javac -nowarn -d classes $(find gen -name R.java)
