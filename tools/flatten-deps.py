#!/usr/bin/env python3
"""Flatten tools/android-deps.txt into the android-deps block of pom.xml.

Walks the POMs Gradle-style: highest version wins, the dependencyConstraints of each Gradle .module
file count, KMP roots are replaced by their -android/-jvm variant, the type comes from <packaging>.
A line starting with '!' (e.g. '!androidx.work:*:2.9.1') pins a group (or one artifact) to a version.
POMs/.module files come from ~/.m2/repository, else from Maven Central into ~/.cache/flatten-deps.
Usage: python3 tools/flatten-deps.py   (run from the repository root)
"""
import json, os, re, sys, urllib.error, urllib.request
import xml.etree.ElementTree as ET

CENTRAL = 'https://repo1.maven.org/maven2/'
M2 = os.path.expanduser('~/.m2/repository/')
CACHE = os.path.expanduser('~/.cache/flatten-deps/')
SKIP = re.compile(r'^(org\.robolectric:.*|junit:junit|org\.hamcrest:hamcrest-core)$')  # declared in pom.xml itself
missing = set()


def fetch(g, a, v, ext):
    path = '%s/%s/%s/%s-%s.%s' % (g.replace('.', '/'), a, v, a, v, ext)
    for base in (M2, CACHE):
        if os.path.exists(base + path):
            return open(base + path, 'rb').read()
    if os.path.exists(CACHE + path + '.404'):
        return None
    os.makedirs(os.path.dirname(CACHE + path), exist_ok=True)
    try:
        data = urllib.request.urlopen(CENTRAL + path, timeout=60).read()
    except urllib.error.HTTPError as e:
        if e.code != 404:
            raise
        open(CACHE + path + '.404', 'w').close()
        return None
    open(CACHE + path, 'wb').write(data)
    return data


def vkey(v):
    """Gradle-like ordering: numeric parts compare as numbers and beat words; 1.0-beta < 1.0 < 1.0.1."""
    out = []
    for p in re.split(r'[.\-_+]', v):
        out.append((2, int(p), '') if p.isdigit() else (1, 0, p.lower()))
    return out + [(1.5, 0, '')]  # a release sorts above a longer version that continues with a word


def newer(a, b):
    return a if b is None or vkey(a) > vkey(b) else b


def plain(v):
    """'[1.2.3]', '[1.2,2.0)' -> lower bound."""
    return [x for x in re.split(r'[\[\](),]', v) if x.strip()][0].strip()


poms = {}


def pom(g, a, v):
    """(packaging, deps[(g, a, v)], has .module, properties, managed versions), parents and imports applied."""
    key = (g, a, v)
    if key in poms:
        return poms[key]
    data = fetch(g, a, v, 'pom')
    if data is None:
        missing.add('%s:%s:%s' % key)
        poms[key] = ('jar', [], False, {}, {})
        return poms[key]
    root = ET.fromstring(re.sub(rb'\sxmlns="[^"]+"', b'', data, count=1))
    props, managed = {}, {}
    par = root.find('parent')
    if par is not None:
        pg, pa, pv = (par.findtext(t) for t in ('groupId', 'artifactId', 'version'))
        pom(pg, pa, pv)
        props.update(poms[(pg, pa, pv)][3])
        managed.update(poms[(pg, pa, pv)][4])
    g0 = root.findtext('groupId') or (par.findtext('groupId') if par is not None else g)
    v0 = root.findtext('version') or (par.findtext('version') if par is not None else v)
    props.update({'project.groupId': g0, 'project.version': v0, 'pom.version': v0,
                  'project.artifactId': a, 'project.parent.version': par.findtext('version') if par is not None else v0})
    for p in root.findall('properties/*'):
        props[p.tag] = (p.text or '').strip()

    def sub(s):
        for _ in range(5):
            s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s or '')
        return s.strip()

    for d in root.findall('dependencyManagement/dependencies/dependency'):
        dg, da, dv = sub(d.findtext('groupId')), sub(d.findtext('artifactId')), sub(d.findtext('version'))
        if d.findtext('scope') == 'import':
            pom(dg, da, dv)
            managed.update(poms[(dg, da, dv)][4])
        elif dv:
            managed.setdefault((dg, da), dv)
    deps = []
    for d in root.findall('dependencies/dependency'):
        dg, da = sub(d.findtext('groupId')), sub(d.findtext('artifactId'))
        dv = sub(d.findtext('version')) or managed.get((dg, da))
        if d.findtext('scope', 'compile').strip() in ('compile', 'runtime') and \
                d.findtext('optional', 'false').strip() != 'true' and dv:
            deps.append((dg, da, plain(dv)))
    packaging = sub(root.findtext('packaging')) or 'jar'
    poms[key] = (packaging, deps, b'published-with-gradle-metadata' in data, props, managed)
    return poms[key]


modules = {}


def module(g, a, v):
    """(android/jvm variant or None, constraints[(g, a, v)]) from the Gradle .module file."""
    if (g, a, v) not in modules:
        modules[(g, a, v)] = read_module(g, a, v)
    return modules[(g, a, v)]


def read_module(g, a, v):
    if not pom(g, a, v)[2]:
        return None, []
    data = fetch(g, a, v, 'module')
    if data is None:
        return None, []
    m = json.loads(data)
    variant, cons = {}, []
    for var in m.get('variants', []):
        at, attrs = var.get('available-at'), var.get('attributes', {})
        if at and attrs.get('org.gradle.category') == 'library':
            variant.setdefault(attrs.get('org.jetbrains.kotlin.platform.type'), (at['group'], at['module'], at['version']))
        for c in var.get('dependencyConstraints', []):
            cv = c.get('version', {})
            cv = cv.get('strictly') or cv.get('requires') or cv.get('prefers')
            if cv:
                cons.append((c['group'], c['module'], plain(cv)))
    return variant.get('androidJvm') or variant.get('jvm'), cons


def resolve(roots, pins):
    """Highest version wins over the reachable graph; repeat until the selection is stable."""
    sel = {}
    while True:
        want, seen, cons, stack = {}, set(), {}, list(roots)
        while stack:
            g, a, v = stack.pop()
            if SKIP.match(g + ':' + a):
                continue
            want[(g, a)] = newer(v, want.get((g, a)))
            v = pins.get((g, a)) or pins.get((g, '*')) or newer(sel.get((g, a), v), v)
            if (g, a, v) in seen:
                continue
            seen.add((g, a, v))
            var, cs = module(g, a, v)
            for cg, ca, cv in cs:
                cons[(cg, ca)] = newer(cv, cons.get((cg, ca)))
            stack.extend([var] if var else pom(g, a, v)[1])
        new = {ga: newer(newer(cons.get(ga, v), v), sel.get(ga)) for ga, v in want.items()}
        if new == sel:
            return sel
        sel = new


def main():
    roots, pins = {'main': [], 'test': []}, {}
    for line in open('tools/android-deps.txt'):
        line = line.split('#')[0].strip()
        if line.startswith('!'):
            g, a, v = line[1:].split(':')
            pins[(g, a)] = v
        elif line:
            f = line.split(':')
            roots['test' if f[4:] == ['test'] else 'main'].append(tuple(f[:3]))
    sel = resolve(roots['main'] + roots['test'], pins)
    for ga, v in sorted(sel.items()):
        p = pins.get(ga) or pins.get((ga[0], '*'))
        if p and vkey(v) > vkey(p):
            print('# PINNED %s:%s at %s (highest-wins asked for %s)' % (ga + (p, v)))
    for ga in sel:
        sel[ga] = pins.get(ga) or pins.get((ga[0], '*')) or sel[ga]
    # which artifacts are reachable from main roots, which only from test roots; which are KMP roots
    reach = {}
    for scope in ('main', 'test'):
        stack, seen = [(g, a) for g, a, v in roots[scope]], set()
        while stack:
            ga = stack.pop()
            if ga in seen or SKIP.match('%s:%s' % ga):
                continue
            seen.add(ga)
            var = module(ga[0], ga[1], sel[ga])[0]
            if var:
                stack.append(var[:2])
            else:
                reach.setdefault(ga, scope)
                stack.extend(d[:2] for d in pom(ga[0], ga[1], sel[ga])[1])
    lines, count = [], {}
    for (g, a), scope in sorted(reach.items()):
        v = sel[(g, a)]
        packaging = pom(g, a, v)[0]
        if packaging == 'pom':
            continue
        t = 'aar' if packaging == 'aar' else 'jar'
        count[t] = count.get(t, 0) + 1
        count['test'] = count.get('test', 0) + (scope == 'test')
        lines.append('    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type>%s'
                     '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                     % (g, a, v, t, '<scope>test</scope>' if scope == 'test' else ''))
    for g, a in sorted(reach):
        if '%s:%s:%s' % (g, a, sel[(g, a)]) in missing:
            print('# MISSING on Central: %s:%s:%s' % (g, a, sel[(g, a)]))
    text = open('pom.xml').read()
    text = re.sub(r'(<!-- BEGIN android-deps[^\n]*\n).*?([ \t]*<!-- END android-deps -->)',
                  lambda m: m.group(1) + ''.join(l + '\n' for l in lines) + m.group(2), text, flags=re.S)
    open('pom.xml', 'w').write(text)
    print('%d artifacts: %d aar, %d jar, %d test-only' % (len(lines), count.get('aar', 0), count.get('jar', 0), count.get('test', 0)))


main()
