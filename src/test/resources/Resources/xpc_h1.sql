CREATE TABLE Item (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20), qty INT);
CREATE TABLE DbVers (id INT AUTO_INCREMENT PRIMARY KEY, theDate DATETIME, theVers INT);
INSERT INTO Item (name, qty) VALUES ('città', 3), ('l''a', 5), ('b', 5), ('b', 7);
