CREATE TABLE staff (staff_id INT PRIMARY KEY, staff_name VARCHAR(20), age INT);
INSERT INTO staff VALUES (1, 'Wang', 25);
INSERT INTO staff VALUES (2, 'Li', 34);
INSERT INTO staff VALUES (3, 'Zhao', 41);
