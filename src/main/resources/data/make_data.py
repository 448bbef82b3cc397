#!/usr/bin/env python3
# Writes data.txt, the sample school bundled with ViewingApp, in the binary layout that
# app.data.ResourceIndex reads (shared/data-format.md). Not packed into the jar.
# Run from this folder: python3 make_data.py
import struct

# Strings 0 to 26: the program's captions, read by ViewingApp.getText.
CAPTIONS = ["منار للجداول المدرسية", "الأيام", "المواد", "الصفوف", "الصف", "المدرسون", "المدرس",
            "القاعات", "القاعة", "الطلاب", "الطالب", "عرض الجدول", "رجوع", "الحصة", "اختيار",
            "حجم الخط", "التكبير", "جدولي", "لا شيء", "المجموعة", "الإعدادات", "خروج", "تغيير",
            "خط الخلايا", "خط العناوين", "المادة", "حول البرنامج"]
WEEKS, FIRST_PERIOD, LAST_PERIOD = 2, 1, 6
# day name, whether it has a grid row
DAYS = [("Monday", 1), ("Tuesday", 1), ("Wednesday", 1), ("Thursday", 1), ("Friday", 1),
        ("Saturday", 0), ("Sunday", 0)]
# short name, full name
SUBJECTS = [("Ma", "Mathematics – algebra"), ("En", "English"), ("Ph", "Physics"), ("Fr", "French"),
            ("De", "German"), ("PE", "Physical education"), ("Art", "Art"), ("Ch", "Chemistry"),
            ("Mu", "Music"), ("Bi", "Biology"), ("Hi", "History")]
# short name, name
ROOMS = [("101", "Room 101"), ("Lab", "Laboratory"), ("Gym", "Gym")]
# short name, name, colour
TEACHERS = [("AD", "Adams", 0xF08080), ("BR", "Brown", 0x80B0F0), ("CL", "Clark", 0xA0A0A0)]
# short name, full name, divisions (each its group names; division 0 is the whole class),
# the pupils' division (-1 none), pupils (name, group in the pupils' division)
CLASSES = [
    ("1A", "Class 1A", [["1A"], ["G1", "G2"], ["Fr", "De"]], 1,
     [("Anna", 0), ("Boris", 1), ("Clara", 0), ("David", 1)]),
    ("1B", "Class 1B", [["1B"], ["A", "B"]], 1, [("Eva", 0), ("Filip", 1), ("Gina", 0)]),
    ("2C", "Class 2C", [["2C"]], -1, []),
]
# subject, length, teachers, class entries (class, division, groups), week cycle, weeks held,
# cards (week shift, day, period, rooms; -1 no room)
LESSONS = [
    (0, 1, [0], [(0, 0, [0])], 1, [0], [(0, 0, 1, [0]), (0, 2, 2, [0]), (0, 4, 3, [0])]),
    (1, 2, [1], [(0, 0, [0])], 1, [0], [(0, 1, 3, [0])]),
    (2, 1, [0, 2], [(0, 0, [0])], 1, [0], [(0, 3, 1, [1])]),
    (3, 1, [1], [(0, 2, [0])], 1, [0], [(0, 0, 4, [0])]),
    (4, 1, [2], [(0, 2, [1])], 1, [0], [(0, 0, 4, [1])]),
    (5, 1, [2], [(0, 1, [0])], 1, [0], [(0, 1, 1, [2])]),
    (6, 1, [0], [(0, 1, [1])], 1, [0], [(0, 1, 1, [0])]),
    (7, 1, [0], [(0, 0, [0]), (1, 0, [0])], 1, [0], [(0, 2, 5, [1])]),
    (8, 1, [1], [(1, 0, [0])], 2, [0], [(0, 3, 2, [0])]),
    (9, 1, [2], [(1, 0, [0])], 2, [0], [(1, 3, 2, [2])]),  # week 2: shifted by 1
    (10, 1, [1], [(2, 0, [0])], 1, [0], [(0, 4, 1, [-1])]),
    (0, 1, [0], [(1, 1, [0])], 1, [0], [(0, 4, 4, [0])]),
]

strings = list(CAPTIONS)
out = bytearray()


def s(text):
    strings.append(text)
    return len(strings) - 1


def put(fmt, *values):
    at = len(out)
    out.extend(struct.pack(">" + fmt, *values))
    return at


def patch(at, fmt, *values):
    struct.pack_into(">" + fmt, out, at, *values)


def bitmap(bits, count):
    b = bytearray((count + 7) // 8)
    for j in bits:
        b[j // 8] |= 1 << j % 8
    return bytes(b)


def shorts(values):
    at = len(out)
    for v in values:
        put("h", v)
    return at


def lessons_where(test):
    return [i for i, lesson in enumerate(LESSONS) if test(lesson)]


put("ihihBBh", 0, 0, 0, WEEKS, FIRST_PERIOD, LAST_PERIOD, len(DAYS))
out.extend(bitmap([d for d, day in enumerate(DAYS) if day[1]], len(DAYS)))
shorts([s(day[0]) for day in DAYS])
tables = [put("hi", 0, 0) for _ in range(5)]


def table(n, items, write):
    patch(tables[n], "hi", len(items), len(out))
    offsets = put("i" * len(items), *[0] * len(items))
    for i, item in enumerate(items):
        patch(offsets + 4 * i, "i", write(i, item))


def subject(i, item):
    return put("hh", s(item[0]), s(item[1]))


def school_class(c, item):
    short, full, divisions, depth, pupils = item
    at = put("hhhihhihi", s(short), s(full), len(divisions), 0, depth, 0, 0, len(pupils), 0)
    division_offsets = put("i" * len(divisions), *[0] * len(divisions))
    for v, groups in enumerate(divisions):
        patch(division_offsets + 4 * v, "i", put("h", len(groups)))
        shorts([s(g) for g in groups])
    patch(at + 6, "i", division_offsets)
    ids = lessons_where(lambda l: c in [e[0] for e in l[3]])
    patch(at + 12, "hi", len(ids), shorts(ids))
    patch(at + 20, "i", len(out))
    for name, group in pupils:
        put("hh", s(name), group)
    return at


def room(r, item):
    ids = lessons_where(lambda l: r in [x for card in l[6] for x in card[3]])
    at = put("hhhi", s(item[0]), s(item[1]), len(ids), 0)
    patch(at + 6, "i", shorts(ids))
    return at


def teacher(t, item):
    ids = lessons_where(lambda l: t in l[2])
    at = put("hh", s(item[0]), s(item[1]))
    out.extend(item[2].to_bytes(3, "big"))
    put("hi", len(ids), 0)
    patch(at + 9, "i", shorts(ids))
    return at


def lesson(i, item):
    subj, length, teachers, entries, cycle, weeks, cards = item
    at = put("hBBhhhh", subj, length, len(cards), len(teachers), len(entries), len(cards[0][3]), cycle)
    out.extend(bitmap(weeks, cycle))
    shorts(teachers)
    for shift, day, period, rooms in cards:
        put("bbb", shift, day, period)
        shorts(rooms)
    for c, division, groups in entries:
        put("hB", c, division)
        out.extend(bitmap(groups, len(CLASSES[c][2][division])))
    return at


table(0, SUBJECTS, subject)
table(1, CLASSES, school_class)
table(2, ROOMS, room)
table(3, TEACHERS, teacher)
table(4, LESSONS, lesson)
patch(4, "hi", len(strings), len(out))
for text in strings:
    b = text.encode("utf-8")
    put("h", len(b))
    out.extend(b)
patch(0, "i", len(out))
open("data.txt", "wb").write(out)
