-- The food table that Database.getAll() reads, by column position: 0 food number, 1 category
-- code (Data.foodCategories), 2 name, 3 short name, 4 protein, 5 fat, 6 carbohydrate (g), 7 energy
-- (kcal), all per 100 g (USDA National Nutrient Database for Standard Reference values).
-- DatabaseHelper joins lines without a space and splits on every semicolon: one statement a line.
CREATE TABLE foodDescs (NDB_No TEXT PRIMARY KEY, FdGrp_Cd TEXT NOT NULL, Long_Desc TEXT NOT NULL, Shrt_Desc TEXT, Protein REAL NOT NULL, Fat REAL NOT NULL, Carbs REAL NOT NULL, Kcal REAL NOT NULL);
INSERT INTO foodDescs VALUES ('01077', '0100', 'Milk, whole, 3.25% milkfat', 'MILK,WHL,3.25% MILKFAT', 3.15, 3.25, 4.80, 61);
INSERT INTO foodDescs VALUES ('01123', '0100', 'Egg, whole, raw, fresh', 'EGG,WHL,RAW,FRSH', 12.56, 9.51, 0.72, 143);
INSERT INTO foodDescs VALUES ('01009', '0100', 'Cheese, cheddar', 'CHEESE,CHEDDAR', 24.90, 33.14, 1.28, 403);
INSERT INTO foodDescs VALUES ('01116', '0100', 'Yogurt, plain, whole milk', 'YOGURT,PLN,WHL MILK', 3.47, 3.25, 4.66, 61);
INSERT INTO foodDescs VALUES ('02047', '0200', 'Salt, table', 'SALT,TABLE', 0.00, 0.00, 0.00, 0);
INSERT INTO foodDescs VALUES ('02010', '0200', 'Spices, cinnamon, ground', 'CINNAMON,GROUND', 3.99, 1.24, 80.59, 247);
INSERT INTO foodDescs VALUES ('04053', '0400', 'Oil, olive, salad or cooking', 'OIL,OLIVE,SALAD OR COOKING', 0.00, 100.00, 0.00, 884);
INSERT INTO foodDescs VALUES ('01001', '0400', 'Butter, salted', 'BUTTER,WITH SALT', 0.85, 81.11, 0.06, 717);
INSERT INTO foodDescs VALUES ('05064', '0500', 'Chicken, broilers or fryers, breast, meat only, cooked, roasted', 'CHICKEN,BROILERS OR FRYERS,BREAST,MEAT ONLY,CKD,RSTD', 31.02, 3.57, 0.00, 165);
INSERT INTO foodDescs VALUES ('08121', '0800', 'Cereals, oats, regular and quick, not fortified, dry', 'CEREALS,OATS,REG & QUICK,NOT FORT,DRY', 13.15, 6.52, 67.70, 379);
INSERT INTO foodDescs VALUES ('09003', '0900', 'Apples, raw, with skin', 'APPLES,RAW,WITH SKIN', 0.26, 0.17, 13.81, 52);
INSERT INTO foodDescs VALUES ('09266', '0900', 'Pineapple, raw, all varieties', 'PINEAPPLE,RAW,ALL VAR', 0.54, 0.12, 13.12, 50);
INSERT INTO foodDescs VALUES ('09040', '0900', 'Bananas, raw', 'BANANAS,RAW', 1.09, 0.33, 22.84, 89);
INSERT INTO foodDescs VALUES ('09019', '0900', 'Applesauce, canned, unsweetened', 'APPLESAUCE,CND,UNSWTND', 0.17, 0.10, 11.27, 42);
INSERT INTO foodDescs VALUES ('09016', '0900', 'Apple juice, canned or bottled, unsweetened', 'APPLE JUC,CND OR BTLD,UNSWTND', 0.10, 0.13, 11.30, 46);
INSERT INTO foodDescs VALUES ('09200', '0900', 'Oranges, raw, all commercial varieties', 'ORANGES,RAW,ALL COMM VAR', 0.94, 0.12, 11.75, 47);
INSERT INTO foodDescs VALUES ('09132', '0900', 'Grapes, red or green (European type), raw', 'GRAPES,RED OR GRN (EUROPEAN TYPE),RAW', 0.72, 0.16, 18.10, 69);
INSERT INTO foodDescs VALUES ('11090', '1100', 'Broccoli, raw', 'BROCCOLI,RAW', 2.82, 0.37, 6.64, 34);
INSERT INTO foodDescs VALUES ('11124', '1100', 'Carrots, raw', 'CARROTS,RAW', 0.93, 0.24, 9.58, 41);
INSERT INTO foodDescs VALUES ('11352', '1100', 'Potatoes, flesh and skin, raw', 'POTATOES,FLESH & SKN,RAW', 2.05, 0.09, 17.49, 77);
INSERT INTO foodDescs VALUES ('12061', '1200', 'Nuts, almonds', 'NUTS,ALMONDS', 21.15, 49.93, 21.55, 579);
INSERT INTO foodDescs VALUES ('16087', '1600', 'Peanuts, all types, raw', 'PEANUTS,ALL TYPES,RAW', 25.80, 49.24, 16.13, 567);
INSERT INTO foodDescs VALUES ('23557', '1300', 'Beef, ground, 90% lean meat / 10% fat, raw', 'BEEF,GRND,90% LN MEAT / 10% FAT,RAW', 20.00, 10.00, 0.00, 176);
INSERT INTO foodDescs VALUES ('23572', '1300', 'Beef, ground, 80% lean meat / 20% fat, raw', 'BEEF,GRND,80% LN MEAT / 20% FAT,RAW', 17.17, 20.00, 0.00, 254);
INSERT INTO foodDescs VALUES ('14209', '1400', 'Beverages, coffee, brewed from grounds', 'BEVERAGES,COFFEE,BREWED,PREP W/ TAP H2O', 0.12, 0.02, 0.00, 1);
INSERT INTO foodDescs VALUES ('15236', '1500', 'Fish, salmon, Atlantic, farmed, raw', 'FISH,SALMON,ATLANTIC,FARMED,RAW', 20.42, 13.42, 0.00, 208);
INSERT INTO foodDescs VALUES ('15121', '1500', 'Fish, tuna, light, canned in water, drained solids', 'FISH,TUNA,LT,CND IN H2O,DRND SOL', 25.51, 0.82, 0.00, 116);
INSERT INTO foodDescs VALUES ('16070', '1600', 'Lentils, mature seeds, cooked, boiled, without salt', 'LENTILS,MATURE SEEDS,CKD,BLD,WO/SALT', 9.02, 0.38, 20.13, 116);
INSERT INTO foodDescs VALUES ('16057', '1600', 'Chickpeas, mature seeds, cooked, boiled, without salt', 'CHICKPEAS,MATURE SEEDS,CKD,BLD,WO/SALT', 8.86, 2.59, 27.42, 164);
INSERT INTO foodDescs VALUES ('18069', '1800', 'Bread, white, commercially prepared', 'BREAD,WHITE,COMMLY PREP', 8.85, 3.33, 49.42, 266);
INSERT INTO foodDescs VALUES ('18301', '1800', 'Pie, apple, commercially prepared, enriched flour', 'PIE,APPL,COMMLY PREP,ENR FLR', 1.93, 11.00, 34.00, 237);
INSERT INTO foodDescs VALUES ('19904', '1900', 'Chocolate, dark, 70-85% cacao solids', 'CHOCOLATE,DK,70-85% CACAO SOL', 7.79, 42.63, 45.90, 598);
INSERT INTO foodDescs VALUES ('19296', '1900', 'Honey', 'HONEY', 0.30, 0.00, 82.40, 304);
INSERT INTO foodDescs VALUES ('20045', '2000', 'Rice, white, long-grain, regular, cooked', 'RICE,WHITE,LONG-GRAIN,REG,CKD', 2.69, 0.28, 28.17, 130);
INSERT INTO foodDescs VALUES ('20121', '2000', 'Pasta, cooked, enriched, without added salt', 'PASTA,CKD,ENR,WO/ ADDED SALT', 5.80, 0.93, 30.86, 158);
INSERT INTO foodDescs VALUES ('19411', '2500', 'Snacks, potato chips, plain, salted', 'SNACKS,POTATO CHIPS,PLN,SALTED', 6.56, 34.60, 52.90, 536);
