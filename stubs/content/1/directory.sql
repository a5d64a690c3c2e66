-- Stand-in for publication 1's campus directory: wsurl/ictdb/1/directoryDB is an SQLite file
-- built from these statements on each request. ImageFile names a file in buildings/.
CREATE TABLE building (Id INTEGER PRIMARY KEY, Name TEXT, Acronym TEXT, Phone TEXT, Website TEXT,
  ImageFile TEXT, Latitude TEXT, Longitude TEXT, StreetAddress TEXT);
CREATE TABLE department (Id INTEGER PRIMARY KEY, Name TEXT, Phone TEXT, Email TEXT, Website TEXT, Floor TEXT);
CREATE TABLE buildingdepartment (BuildingId INTEGER, DepartmentId INTEGER);

INSERT INTO building VALUES (1, 'Hawthorne Library', 'HL', '5550110', 'http://localhost/files/1/pages/about.html',
  'library.png', '44.9752', '-93.2301', '15 College Walk');
INSERT INTO building VALUES (2, 'Science Hall', 'SH', '5550120', 'http://localhost/files/1/pages/about.html',
  'science.png', '44.9731', '-93.2265', '2 Elm Street');
INSERT INTO building VALUES (3, 'Student Union', 'SU', '5550130', 'http://localhost/files/1/pages/events.html',
  'union.png', '44.9744', '-93.2240', '300 Main Street');

INSERT INTO department VALUES (1, 'Admissions', '5550141', 'admissions@campus.example', 'http://localhost/files/1/pages/about.html', '1st');
INSERT INTO department VALUES (2, 'Physics', '5550142', 'physics@campus.example', 'http://localhost/files/1/pages/about.html', '3rd');
INSERT INTO department VALUES (3, 'Student Services', '5550143', 'services@campus.example', 'http://localhost/files/1/pages/events.html', '2nd');
INSERT INTO department VALUES (4, 'IT Help Desk', '5550144', 'help@campus.example', 'http://localhost/files/1/pages/about.html', 'Ground');

INSERT INTO buildingdepartment VALUES (1, 1);
INSERT INTO buildingdepartment VALUES (1, 4);
INSERT INTO buildingdepartment VALUES (2, 2);
INSERT INTO buildingdepartment VALUES (2, 4);
INSERT INTO buildingdepartment VALUES (3, 3);
INSERT INTO buildingdepartment VALUES (3, 1);
