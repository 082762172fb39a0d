DROP TABLE IF EXISTS staff;
CREATE TABLE staff (staff_id INT AUTO_INCREMENT PRIMARY KEY, staff_name VARCHAR(20), age INT,
    create_date DATETIME, create_user VARCHAR(20), update_date DATETIME, update_user VARCHAR(20));
INSERT INTO staff (staff_name, age) VALUES ('Wang', 25), ('Li', 34), ('Zhao', 41), ('Sun', 29), ('Zhou', 52);
DROP TABLE IF EXISTS t_ticket;
CREATE TABLE t_ticket (id BIGINT PRIMARY KEY, title VARCHAR(40));
DROP TABLE IF EXISTS t_ticket_gz;
CREATE TABLE t_ticket_gz LIKE t_ticket;
DROP TABLE IF EXISTS t_ticket_sh;
CREATE TABLE t_ticket_sh LIKE t_ticket;
INSERT INTO t_ticket_gz VALUES (1, 'gz-1');
INSERT INTO t_ticket_sh VALUES (2, 'sh-2');
