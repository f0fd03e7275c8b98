#!/bin/bash
# Builds the app and runs its launch test under Robolectric.
set -e
npm ci
C=node_modules/@capacitor/android/capacitor/src/main
rm -rf target
mkdir target
D=$(printf '<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type></dependency>' \
    androidx.appcompat appcompat 1.4.2 aar androidx.coordinatorlayout coordinatorlayout 1.2.0 aar \
    androidx.webkit webkit 1.4.0 aar org.apache.cordova framework 10.1.1 aar junit junit 4.13.2 jar \
    org.robolectric android-all 14-robolectric-10818077 jar org.robolectric robolectric 4.18.1 jar)
echo "<project><modelVersion>4.0.0</modelVersion><groupId>app</groupId><artifactId>app</artifactId><version>1</version><dependencies>$D</dependencies></project>" > target/pom.xml
mvn -q -f target/pom.xml dependency:copy-dependencies -DoutputDirectory=lib
P=com.getcapacitor.android
for f in target/lib/*.aar; do
    unzip -q $f -d ${f%.aar}
    P=$P:$(grep -oP 'package="\K[^"]*' ${f%.aar}/AndroidManifest.xml)
done
for r in target/lib/*/res $C/res src/main/res; do
    aapt2 compile --dir $r -o target/$((++n)).zip
done
aapt2 link -I target/lib/android-all-*.jar --manifest src/main/AndroidManifest.xml -A src/main/assets -A $C/assets \
    --java target/gen --extra-packages $P -o target/app.apk target/*.zip
rm target/gen/com/quaveren/app/R.java
CP=$(echo target/lib/*.jar target/lib/*/classes.jar | tr ' ' :)
javac -d target/classes -cp $CP $(find src $C/java target/gen -name '*.java')
java -cp target/classes:src/test/resources:$CP org.junit.runner.JUnitCore com.quaveren.app.MainActivityTest
