#!/usr/bin/env python3
"""Compiles the app's and the AARs' resources with Debian's aapt (v1) into one resource APK.

Inputs: src/main/res (first), stubs/res, each AAR's res (unpacked by aars.py, dependency order),
src/main/assets, src/main/AndroidManifest.xml. Outputs:
  target/android/resources.ap_        resource APK (with the assets) for Robolectric
  target/android/AndroidManifest.xml  the manifest aapt compiled
  target/android/R.txt                the app's text symbols
  target/generated-sources/android/   R.java of the app and one R per AAR package (not androidx.cardview,
                                      whose R.java is hand-written; its ids are pinned by res/values/public.xml)
aapt v1 rejects some of what newer AARs and nav graphs hold, so it compiles rewritten copies
(target/android/res/*), never the sources. Skipped when no input changed.
"""
import hashlib, os, re, shutil, subprocess, sys

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "see.rfid.antifake"
APP_RES = ["src/main/res", "stubs/res"]
MANIFEST = "src/main/AndroidManifest.xml"
ASSETS = "src/main/assets"
CARDVIEW_R = "src/main/java/androidx/cardview/R.java"
OUT = "target/android"
GEN = "target/generated-sources/android"
AAR_DIR = "target/aar"
HAND_WRITTEN = {"androidx.cardview", PACKAGE}


def aar_dirs():
    with open(os.path.join(AAR_DIR, "main.txt")) as fh:
        names = [os.path.basename(p)[:-4] for p in fh.read().strip().split(os.pathsep) if p]
    return [os.path.join(AAR_DIR, n) for n in names]


def files_under(root):
    for base, dirs, files in os.walk(root):
        dirs.sort()
        for f in sorted(files):
            yield os.path.join(base, f)


def fingerprint(inputs):
    digest = hashlib.sha256(open(__file__, "rb").read())
    for root in inputs:
        paths = list(files_under(root)) if os.path.isdir(root) else [root] if os.path.exists(root) else []
        for path in paths:
            st = os.stat(path)
            digest.update(f"{path} {st.st_size} {st.st_mtime_ns}\n".encode())
    return digest.hexdigest()


# ---- rewriting copies for aapt v1 -------------------------------------------------------------------------
ID_REF = re.compile(r"@\+?id/([A-Za-z0-9_.]+)")
ID_DECL = re.compile(r'<item\s+type="id"\s+name="([^"]+)"|<item\s+name="([^"]+)"\s+type="id"')


def rewrite_values(text):
    text = re.sub(r"<id(\s+name=\"[^\"]+\")\s*/>", r'<item type="id"\1/>', text)
    text = re.sub(r"<id(\s+name=\"[^\"]+\")\s*>\s*</id>", r'<item type="id"\1/>', text)
    # <attr name="android:x" format=".."/> may not redefine the format of a framework attr
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    # android:lStar (API 31) is not in the framework-res aapt links against
    text = re.sub(r'\s*<attr\s+name="android:lStar"\s*/>', "", text)
    return text


def rewrite_xml(text):
    return re.sub(r'\s+android:lStar="[^"]*"', "", text)


def copy_res(src, dest):
    """Copies one res dir with the rewrites; returns nothing. Adds values/aapt_ids.xml and nav aliases."""
    referenced, declared, nav = set(), set(), []
    for path in files_under(src):
        rel = os.path.relpath(path, src)
        folder, name = os.path.split(rel)
        kind = folder.split("-")[0]
        if kind == "navigation":
            folder = "xml" + folder[len("navigation"):]
            nav.append(os.path.splitext(name)[0])
        out = os.path.join(dest, folder, name)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if not name.endswith(".xml"):
            shutil.copyfile(path, out)
            continue
        text = open(path, encoding="utf-8").read()
        text = rewrite_values(text) if kind == "values" else rewrite_xml(text)
        referenced.update(ID_REF.findall(text))
        if kind == "values":
            declared.update(a or b for a, b in ID_DECL.findall(text))
        with open(out, "w", encoding="utf-8") as fh:
            fh.write(text)
    items = [f'  <item type="id" name="{n}"/>' for n in sorted(referenced - declared)]
    items += [f'  <item type="navigation" name="{n}">@xml/{n}</item>' for n in sorted(set(nav))]
    if items:
        os.makedirs(os.path.join(dest, "values"), exist_ok=True)
        with open(os.path.join(dest, "values", "aapt_ids.xml"), "w") as fh:
            fh.write("<resources>\n" + "\n".join(items) + "\n</resources>\n")


# ---- aapt -------------------------------------------------------------------------------------------------
def aapt(res_dirs, symbols_dir, apk=None, java=None):
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(OUT, "AndroidManifest.xml"), "-I", FRAMEWORK,
           "--custom-package", PACKAGE, "--output-text-symbols", symbols_dir]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    if apk:
        cmd += ["-F", apk]
    if java:
        cmd += ["-J", java]
    os.makedirs(symbols_dir, exist_ok=True)
    if java:
        os.makedirs(java, exist_ok=True)
    result = subprocess.run(cmd, capture_output=True, text=True)
    noise = [l for l in (result.stdout + result.stderr).splitlines() if l.strip()]
    if result.returncode != 0:
        sys.stderr.write("\n".join(noise) + "\nres: aapt failed\n")
        sys.exit(1)
    return noise


def read_symbols(path):
    """R.txt -> {(type, name): (java type, value)}, in file order."""
    table = {}
    with open(path) as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) == 4:
                table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def pin_types(public, first_pass):
    """public.xml pins the hand-written CardView ids; aapt v1 then needs every other type pinned above them
    (an unpinned type takes the lowest free type id: "First type is not attr!")."""
    text = open(public).read()
    pinned = {t: int(i, 16) >> 16 & 0xFF for t, i in re.findall(r'type="(\w+)"[^>]*id="(0x[0-9a-fA-F]+)"', text)}
    next_type = max(pinned.values()) + 1
    extra = []
    for rtype, name in first_pass:
        if rtype not in pinned and rtype != "styleable":
            pinned[rtype] = next_type
            extra.append(f'  <public type="{rtype}" name="{name}" id="0x7f{next_type:02x}0000"/>')
            next_type += 1
    with open(public, "w") as fh:
        fh.write(text.replace("</resources>", "\n".join(extra) + "\n</resources>"))


def check_cardview(symbols):
    text = open(CARDVIEW_R).read()
    wrong = []
    for rtype, body in re.findall(r"class (\w+) \{(.*?)\n    \}", text, re.S):
        if rtype == "styleable":
            continue
        for name, value in re.findall(r"int (\w+) = (\d+);", body):
            got = symbols.get((rtype, name), (None, "missing"))[1]
            if got != f"0x{int(value):08x}":
                wrong.append(f"{rtype}/{name}: R.java {int(value):#010x}, aapt {got}")
    array = re.search(r"int\[\] CardView = \{(.*?)\}", text).group(1)
    hand = [int(v) for v in array.split(",")]
    got = [int(v, 16) for v in symbols[("styleable", "CardView")][1].strip("{} ").split(",")]
    if hand != got:
        wrong.append(f"styleable/CardView: R.java {hand}, aapt {got}")
    if wrong:
        sys.exit("res: CardView ids differ from src/main/java/androidx/cardview/R.java:\n  " + "\n  ".join(wrong))


# ---- library R classes ------------------------------------------------------------------------------------
def write_library_r(package, wanted, app):
    by_type = {}
    for rtype, name in wanted:
        key = (rtype, name)
        if key not in app and rtype == "styleable" and name.endswith("_android_lStar"):
            key = (rtype, name[: -len("_android_lStar")] + "_lStar")  # see rewrite_values
        if key in app:
            jtype, value = app[key]
            by_type.setdefault(rtype, []).append(f"    public static {jtype} {name} = {value};")
    lines = [f"package {package};", "", "public final class R {"]
    for rtype in sorted(by_type):
        lines += [f"  public static final class {rtype} {{"] + sorted(by_type[rtype]) + ["  }"]
    lines.append("}")
    out = os.path.join(GEN, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as fh:
        fh.write("\n".join(lines) + "\n")


def main():
    aars = aar_dirs()
    app_res = [d for d in APP_RES if os.path.isdir(d)]
    stamp = os.path.join(OUT, "inputs.sha256")
    digest = fingerprint(app_res + [MANIFEST, ASSETS, CARDVIEW_R] + [os.path.join(AAR_DIR, "main.txt")])
    built = os.path.exists(os.path.join(OUT, "resources.ap_")) and os.path.isdir(GEN)
    if built and os.path.exists(stamp) and open(stamp).read() == digest:
        print("res: up to date")
        return
    if not os.path.exists(MANIFEST):
        sys.exit(f"res: {MANIFEST} is missing")
    shutil.rmtree(OUT, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(OUT)
    with open(MANIFEST, encoding="utf-8") as fh:
        manifest = rewrite_xml(fh.read())
    with open(os.path.join(OUT, "AndroidManifest.xml"), "w", encoding="utf-8") as fh:
        fh.write(manifest)
    copies = []
    aar_res = [os.path.join(d, "res") for d in aars if os.path.isdir(os.path.join(d, "res"))]
    for i, src in enumerate(app_res + aar_res):
        dest = os.path.join(OUT, "res", f"{i:02d}-{src.replace('/', '_')}")
        copy_res(src, dest)
        copies.append(dest)

    public = os.path.join(copies[0], "values", "public.xml") if os.path.isdir(APP_RES[0]) else None
    if public and os.path.exists(public):
        kept = open(public).read()
        os.remove(public)
        aapt(copies, os.path.join(OUT, "pass1"), java=os.path.join(OUT, "pass1"))
        with open(public, "w") as fh:
            fh.write(kept)
        pin_types(public, read_symbols(os.path.join(OUT, "pass1", "R.txt")))
    else:
        public = None
    noise = aapt(copies, OUT, apk=os.path.join(OUT, "resources.ap_"), java=GEN)
    if noise:
        print("res: aapt said:\n  " + "\n  ".join(noise[:40]))
    app = read_symbols(os.path.join(OUT, "R.txt"))
    if public:
        check_cardview(app)

    packages = {}
    for d in aars:
        m = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml")).read())
        rtxt = os.path.join(d, "R.txt")
        if m and m.group(1) not in HAND_WRITTEN and os.path.exists(rtxt):
            packages.setdefault(m.group(1), set()).update(read_symbols(rtxt))
    for package, wanted in packages.items():
        if wanted:
            write_library_r(package, wanted, app)
    with open(stamp, "w") as fh:
        fh.write(digest)
    print(f"res: {len(copies)} res dirs, {len(app)} symbols, {len([w for w in packages.values() if w])} library R classes")


if __name__ == "__main__":
    main()
