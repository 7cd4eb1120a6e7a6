# Unpacks Ivy's jars and AARs and react-android's classes ($1) into target/classes; makes the AARs' R classes.
set -e
cd target
mkdir -p gen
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
javac -d classes $(find gen -name R.java)
