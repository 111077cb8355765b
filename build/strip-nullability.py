#!/usr/bin/env python3
"""Writes a copy of a jar in which the named annotation descriptors are renamed in place.

Kotlin 1.3 reads android.annotation.* (kept in Robolectric's android-all, absent from an SDK's
android.jar) and io.reactivex.annotations.* as nullability rules that the 2018 code never met.
Each descriptor is replaced by one of the same length (last letter changed), so every class
file stays valid and Kotlin no longer knows the annotation.
usage: strip-nullability.py IN.jar OUT.jar DESCRIPTOR...   e.g. Landroid/annotation/NonNull;
"""
import sys
import zipfile

src, dst, names = sys.argv[1], sys.argv[2], [n.encode() for n in sys.argv[3:]]
renamed = [(n, n[:-2] + b"X;") for n in names]
with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst + ".part", "w", zipfile.ZIP_STORED, allowZip64=True) as zout:
    for info in zin.infolist():
        data = zin.read(info)
        if info.filename.endswith(".class"):
            for old, new in renamed:
                data = data.replace(old, new)
        zout.writestr(info.filename, data)
import os
os.replace(dst + ".part", dst)
