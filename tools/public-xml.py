#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml, so that aapt gives every resource that
res/ defines the number R.java holds for it. Run it after adding or removing a resource."""
import os, re, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/belroria/mywifi/R.java")
GENERATED = ("public.xml", "ids.xml")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "string-array": "array", "integer-array": "array", "array": "array", "style": "style", "attr": "attr",
              "plurals": "plurals"}


def r_numbers():
    numbers, kind = {}, None
    for line in open(R_JAVA):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
        if m and kind != "styleable":
            numbers[(kind, m.group(1))] = int(m.group(2))
    return numbers


def defined():
    found, ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind == "values":
                if name in GENERATED:
                    continue
                text = open(path, encoding="utf-8").read()
                text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
                for tag, attrs in re.findall(r"<([\w-]+)((?:\s+[\w:]+\s*=\s*\"[^\"]*\")*)\s*/?>", text):
                    nm = re.search(r"\bname=\"([^\"]+)\"", attrs)
                    if not nm or nm.group(1).startswith("android:"):
                        continue
                    if tag == "item":
                        t = re.search(r"\btype=\"(\w+)\"", attrs)
                        if t:
                            found.add((t.group(1), nm.group(1)))
                    elif tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], nm.group(1)))
            else:
                found.add((kind, name.split(".")[0]))
                if name.endswith(".xml"):
                    ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
    return found, ids


def main():
    numbers = r_numbers()
    found, ids = defined()
    found |= {("id", i) for i in ids}
    unknown = sorted(f for f in found if (f[0], f[1].replace(".", "_")) not in numbers)
    if unknown:
        sys.exit("not in R.java: " + ", ".join("%s/%s" % f for f in unknown))
    values = os.path.join(RES, "values")
    with open(os.path.join(values, "ids.xml"), "w") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by tools/public-xml.py -->\n<resources>\n")
        for i in sorted(ids):
            out.write("    <item type=\"id\" name=\"%s\"/>\n" % i)
        out.write("</resources>\n")
    with open(os.path.join(values, "public.xml"), "w") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by tools/public-xml.py: R.java's numbers -->\n<resources>\n")
        for kind, name in sorted(found):
            out.write("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n" % (kind, name, numbers[(kind, name.replace(".", "_"))]))
        out.write("</resources>\n")


if __name__ == "__main__":
    main()
