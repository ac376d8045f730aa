#!/usr/bin/env python3
"""Unpacks the AAR dependencies (Maven puts none on a class path).

Reads target/aar/main.txt and target/aar/test.txt (written by maven-dependency-plugin build-classpath).
Each AAR's classes.jar and libs/*.jar go into target/classes (test-only AARs: target/test-classes);
its res/, R.txt and AndroidManifest.xml into target/aar/<file name>/ for build-tools/res.py.
Skipped when the lists and this script are unchanged (a removed dependency needs `mvn clean`).
"""
import hashlib, io, os, shutil, sys, zipfile

TARGET = "target"
AAR_DIR = os.path.join(TARGET, "aar")


def aars(name):
    with open(os.path.join(AAR_DIR, name)) as fh:
        return [p for p in fh.read().strip().split(os.pathsep) if p]


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or entry.filename.endswith("module-info.class"):
                continue
            jar.extract(entry, dest)


def unpack(aar, classes):
    side = os.path.join(AAR_DIR, os.path.basename(aar)[:-4])
    shutil.rmtree(side, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                unpack_jar(z.read(name), classes)
            elif name.startswith("res/") or name in ("R.txt", "AndroidManifest.xml"):
                if not name.endswith("/"):
                    z.extract(name, side)


def main():
    lists = {"main.txt": os.path.join(TARGET, "classes"), "test.txt": os.path.join(TARGET, "test-classes")}
    digest = hashlib.sha256(open(__file__, "rb").read())
    for name in lists:
        for aar in aars(name):
            st = os.stat(aar)
            digest.update(f"{name} {aar} {st.st_size} {st.st_mtime_ns}\n".encode())
    stamp = os.path.join(AAR_DIR, "unpacked.sha256")
    classes_there = all(os.path.isdir(d) for d in lists.values())
    if classes_there and os.path.exists(stamp) and open(stamp).read() == digest.hexdigest():
        print("aars: up to date")
        return
    count = 0
    for name, classes in lists.items():
        for aar in aars(name):
            unpack(aar, classes)
            count += 1
    with open(stamp, "w") as fh:
        fh.write(digest.hexdigest())
    print(f"aars: unpacked {count} AARs")


if __name__ == "__main__":
    sys.exit(main())
